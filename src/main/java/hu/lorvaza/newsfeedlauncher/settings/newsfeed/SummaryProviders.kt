package hu.lorvaza.newsfeedlauncher.settings.newsfeed

import androidx.preference.Preference
import androidx.preference.SwitchPreference
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.newsFeed.ScheduledSync

/**
 * The news feed style ("card" or "flat"): a change is taken as it is; its list shows the chosen
 * entry as its summary, and the card radius follows it the next time the screen opens.
 */
internal object StyleSummaryProvider {
    fun create(): Preference.OnPreferenceChangeListener =
        Preference.OnPreferenceChangeListener { _, newValue -> newValue == "card" || newValue == "flat" }
}

/** A switch's summary says "On" or "Off" as it is changed. */
internal object OnOffSummaryProvider {
    fun create(): Preference.OnPreferenceChangeListener =
        Preference.OnPreferenceChangeListener { preference, newValue ->
            preference.setSummary(if (newValue == true) R.string.on else R.string.off)
            true
        }
}

/** "Update on Wi-Fi only": shows On or Off and reschedules the sync when changed. */
internal object WifiSyncPreferenceBinder {
    fun bind(preference: SwitchPreference) {
        preference.setSummary(if (preference.isChecked) R.string.on else R.string.off)
        preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { changed, newValue ->
            changed.setSummary(if (newValue == true) R.string.on else R.string.off)
            ScheduledSync.schedule(changed.context, true)
            true
        }
    }
}
