package hu.lorvaza.newsfeedlauncher.settings.icons

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.ListPreference
import androidx.preference.Preference
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.TaskRunner

/**
 * Wrapping of non-adaptive icons switched: the cached icons are dropped, after the switch is
 * stored, and the icon views are told to load them again.
 */
object NonAdaptiveIconWrapChangeListener : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val application = NewsFeedApplication.getApplication(preference.context)
        TaskRunner.execute(Runnable {
            application.iconCache.clear()
            LocalBroadcastManager.getInstance(application).sendBroadcast(Intent("app.BroadcastEvent.TYPE_ICON_PACK_CHANGED"))
        })
        return true
    }
}

/** A list setting shows its chosen entry, any other setting its stored value. */
object PreferenceSummaryProvider : Preference.SummaryProvider<Preference> {
    override fun provideSummary(preference: Preference): CharSequence? =
        if (preference is ListPreference) {
            preference.entry
        } else {
            preference.sharedPreferences?.all?.get(preference.key)?.toString()
        }
}
