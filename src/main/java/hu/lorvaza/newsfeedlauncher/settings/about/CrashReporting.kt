/*
 * Keeps a single shared object whose bindSwitch syncs a SwitchPreference with the stored boolean.
 */
package hu.lorvaza.newsfeedlauncher.settings.about

import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference

/**
 * The crash-reporting opt-in ("crash_reporting"). No crash reporter is built into the app, so the
 * choice is only stored.
 */
class CrashReporting private constructor() {

    /** Shows the stored choice on the switch; the switch stores a change itself. */
    fun bindSwitch(switch: SwitchPreference) {
        switch.isChecked = isEnabled(switch)
        // Always returns true, so every toggle is accepted and persisted by the switch.
        switch.onPreferenceChangeListener = androidx.preference.Preference.OnPreferenceChangeListener { _, _ -> true }
    }

    /**
     * Reads the default SharedPreferences; a missing key counts as off.
     */
    private fun isEnabled(switch: SwitchPreference): Boolean =
        PreferenceManager.getDefaultSharedPreferences(switch.context).getBoolean(KEY, false)

    companion object {
        private const val KEY = "crash_reporting"

        // The private constructor leaves this as the only instance.
        @JvmStatic
        val instance = CrashReporting()
    }
}
