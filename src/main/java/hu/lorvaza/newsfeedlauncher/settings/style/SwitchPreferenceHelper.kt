package hu.lorvaza.newsfeedlauncher.settings.style

import androidx.preference.SwitchPreference
import hu.lorvaza.newsfeedlauncher.R

/** Gives the "fling to open all apps" switch a summary for each state. */
internal object SwitchPreferenceHelper {
    fun setup(preference: SwitchPreference) {
        preference.setSummaryOn(R.string.fling_to_open_all_apps_on)
        preference.setSummaryOff(R.string.fling_to_open_all_apps_off)
    }
}
