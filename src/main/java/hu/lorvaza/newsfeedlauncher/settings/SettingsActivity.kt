/*
 * Reads the intent's PREF_FRAGMENT extra, maps it to a preference fragment and places it in
 * settings_container; the companion holds static helpers that keep a preference's summary in step
 * with its stored value.
 */
package hu.lorvaza.newsfeedlauncher.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.settings.calendar.CalendarPreferenceFragment
import hu.lorvaza.newsfeedlauncher.settings.desktop.DesktopPreferenceFragment
import hu.lorvaza.newsfeedlauncher.settings.icons.IconPreferenceFragment
import hu.lorvaza.newsfeedlauncher.settings.newsfeed.NewsfeedSettingsFragment
import hu.lorvaza.newsfeedlauncher.settings.style.StylePreferenceFragment
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperPreferenceFragment

/**
 * Hosts one settings screen: the preference fragment named by the "PREF_FRAGMENT" extra, or the
 * root screen (MainPreferenceFragment) without one.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before the layout is inflated, so the theme choice is in
        // place when the first views are created.
        applyNightMode()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        // On recreation the fragment manager restores the fragment already shown, so only a first
        // start commits a new one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_container, createFragment(intent.getStringExtra("PREF_FRAGMENT")))
                .commit()
        }
    }

    /**
     * Unknown or missing names fall back to the root screen: no extra gives
     * MainPreferenceFragment, while "PREF_NEWSFEED" gives NewsfeedSettingsFragment.
     */
    private fun createFragment(name: String?): Fragment = when (name) {
        "PREF_FRAGMENT_STYLE" -> StylePreferenceFragment()
        "PREF_FRAGMENT_DESKTOP" -> DesktopPreferenceFragment()
        "PREF_FRAGMENT_CALENDAR" -> CalendarPreferenceFragment()
        "PREF_FRAGMENT_WALLPAPER" -> WallpaperPreferenceFragment()
        "PREF_NEWSFEED" -> NewsfeedSettingsFragment()
        "PREF_FRAGMENT_ICON" -> IconPreferenceFragment()
        else -> MainPreferenceFragment()
    }

    /** Night mode on, automatic by time of day (location based), or off, as the style screen sets it. */
    fun applyNightMode() = hu.lorvaza.newsfeedlauncher.theme.ThemeHelper.applyTheme(this)

    companion object {
        /** Shows a preference's stored string value (or its ListPreference entry) as its summary. */
        private val summaryListener = Preference.OnPreferenceChangeListener { preference, value ->
            val text = value?.toString()
            // A list maps the stored value to its visible entry; a value not among its
            // entryValues, or null, gives index -1 and is shown as the raw text.
            preference.summary = if (preference is ListPreference) {
                val index = preference.findIndexOfValue(text)
                if (index >= 0) preference.entries[index] else text
            } else {
                text
            }
            // Returning true lets the preference store the new value.
            true
        }

        @JvmStatic
        fun bindPreferenceSummaryToValue(preference: Preference, defaultValue: String) {
            // Replaces any change listener already set; the one stateless listener is shared by
            // every bound preference.
            preference.onPreferenceChangeListener = summaryListener
            // The key must hold a String or be absent, since SharedPreferences.getString throws
            // ClassCastException for another stored type.
            val stored = PreferenceManager.getDefaultSharedPreferences(preference.context)
                .getString(preference.key, defaultValue)
            // Called directly once so the summary shows the current value at once, not only after
            // the next change.
            summaryListener.onPreferenceChange(preference, stored)
        }

        @JvmStatic
        fun bindListPreferenceSummary(preference: ListPreference) {
            // Once a SummaryProvider is set, assigning summary directly throws
            // IllegalStateException, so such a preference must not also get summaryListener.
            preference.summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
        }

        /** A ListPreference shows its chosen entry; any other preference its stored string. */
        @JvmStatic
        fun bindSummary(preference: Preference) {
            if (preference is ListPreference) {
                bindListPreferenceSummary(preference)
            } else {
                bindPreferenceSummaryToValue(preference, "")
            }
        }
    }
}
