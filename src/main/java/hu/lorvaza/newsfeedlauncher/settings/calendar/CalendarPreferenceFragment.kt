/*
 * Hosts the calendar settings screen and keeps its enable switch in line with both the stored
 * setting and the READ_CALENDAR permission. onViewCreated wires the switch listener, which saves a
 * change and forwards it to the calendar controller only when permission is held or the switch is
 * being turned off. Otherwise the listener asks for the permission and rejects the change.
 * onRequestPermissionsResult completes a granted request by replaying the change, and
 * onDestroyView removes the listener.
 */
package hu.lorvaza.newsfeedlauncher.settings.calendar

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.preference.ListPreference
import androidx.preference.SwitchPreference
import hu.lorvaza.newsfeedlauncher.BasePreferenceFragment
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.settings.SettingsActivity
import hu.lorvaza.newsfeedlauncher.utils.PermissionChecker

class CalendarPreferenceFragment : BasePreferenceFragment() {

    /**
     * Each of these getters looks the preference up by key on every access and yields null when
     * the key is absent from the loaded XML.
     */
    private val daysPreference: ListPreference?
        get() = findPreference("pref_calendar_days") as ListPreference?

    private val maxItemPreference: ListPreference?
        get() = findPreference("pref_calendar_max_item") as ListPreference?

    private val enablePreference: SwitchPreference?
        get() = findPreference("pref_enable_calendar") as SwitchPreference?

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_calendar)
    }

    override fun onDestroyView() {
        // Drops the listener, whose lambda captures this fragment and the application context,
        // once the view is gone.
        enablePreference?.let {
            it.onPreferenceChangeListener = null
        }
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request 1892 with a first grant result of granted turns the switch on, saves the
        // setting and tells the calendar controller; a denied or cancelled request leaves it off.
        if ((requestCode == 1892) && grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED) {
            // callChangeListener runs the listener from onViewCreated, which now finds the
            // permission held and saves the setting; isChecked is set separately because assigning
            // it does not invoke that listener.
            enablePreference?.callChangeListener(true)
            enablePreference?.isChecked = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appSettings = AppSettings.getInstance(view.context)
        val appContext = view.context.applicationContext as NewsFeedApplication

        enablePreference!!.let {
            // A switch saved as enabled still shows as off while the permission is missing, for
            // example after it was revoked in system settings.
            it.isChecked =
                appSettings.isCalendarEnabled() && PermissionChecker.hasCalendarPermission(appContext)
            it.setOnPreferenceChangeListener { _, newValue ->
                val enabled = newValue as Boolean

                if (PermissionChecker.hasCalendarPermission(appContext) || !enabled) {
                    appSettings.setCalendarEnabled(enabled)
                    appContext.calendarController().onCalendarEnabledChanged(enabled)
                    true
                } else {
                    // 1892 is the calendar permission request code
                    this@CalendarPreferenceFragment
                        .requestPermissions(
                            arrayOf(Manifest.permission.READ_CALENDAR),
                            1892
                        )
                    // Returning false leaves the switch unchanged while the permission dialog is
                    // up.
                    false
                }
            }
        }

        // Both list preferences must exist in preferences_calendar, otherwise the !! throws here.
        SettingsActivity.bindListPreferenceSummary(
            daysPreference!!
        )
        SettingsActivity.bindListPreferenceSummary(
            maxItemPreference!!
        )
    }
}
