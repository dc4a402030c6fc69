/*
 * Builds the desktop settings screen and keeps the grid-size summary current. onViewCreated loads
 * AppSettings, registers a BroadcastEventReceiver for setting-changed events, binds summaries and
 * opens DesktopGridDialogFragment when the grid-size entry is tapped. A setting-changed broadcast
 * naming the column or row key reaches onBroadcastReceived, which rewrites that summary.
 * onDestroyView unregisters the receiver and clears the click listener.
 */
package hu.lorvaza.newsfeedlauncher.settings.desktop

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import hu.lorvaza.newsfeedlauncher.BasePreferenceFragment
import hu.lorvaza.newsfeedlauncher.BroadcastEventReceiver
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.settings.SettingsActivity

class DesktopPreferenceFragment : BasePreferenceFragment(), BroadcastEventReceiver.BroadcastEventListener {

    /**
     * Both lateinit fields are set in onViewCreated; onDestroyView reads the receiver, so it
     * relies on onViewCreated having run first.
     */
    private lateinit var appSettings: AppSettings
    private lateinit var inAppBroadcastReceiver: BroadcastEventReceiver

    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        addPreferencesFromResource(R.xml.preferences_desktop)
    }

    override fun onDestroyView() {
        findPreference<Preference>("pref_desktop_grid_size")?.let {
            it.onPreferenceClickListener = null
        }
        inAppBroadcastReceiver.unregister(requireContext())
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        appSettings = AppSettings.getInstance(
            context
        )
        val receiver =
            BroadcastEventReceiver(
                this
            )
        // Registered on every onViewCreated and unregistered in onDestroyView.
        this.inAppBroadcastReceiver = receiver
        receiver.register(
            context, arrayOf("app.BroadcastEvent.TYPE_SETTING_CHANGED")
        )
        val desktopCountPreference =
            findPreference<Preference>("pref_desktop_num")
        if (desktopCountPreference != null) {
            // The count is passed as text, so three desktops give "3".
            SettingsActivity.bindPreferenceSummaryToValue(
                desktopCountPreference,
                appSettings.desktopCount.toString()
            )
        }
        val desktopGridSizePreference =
            findPreference<Preference>("pref_desktop_grid_size")
        if (desktopGridSizePreference != null) {
            // The summary shows columns then rows, so 5 columns and 6 rows show "5 x 6".
            desktopGridSizePreference.summary =
                "${appSettings.desktopColumnNum()} x ${appSettings.desktopRowNum()}"
            desktopGridSizePreference
                .setOnPreferenceClickListener {
                    // Shown through the child fragment manager under the tag GRID_CHOOSER, so the
                    // dialog belongs to this fragment.
                    DesktopGridDialogFragment().show(
                        childFragmentManager,
                        "GRID_CHOOSER"
                    )
                    true
                }
        }
        val desktopIndexPreference =
            findPreference<Preference>("pref_desktop_default")
        if (desktopIndexPreference != null) {
            // Passes the fixed text "1" rather than a value read from AppSettings.
            SettingsActivity.bindPreferenceSummaryToValue(
                desktopIndexPreference,
                "1"
            )
        }
    }


    override fun onBroadcastReceived(intent: Intent) {
        if (intent.action == "app.BroadcastEvent.TYPE_SETTING_CHANGED") {
            // A null or any other setting name matches no branch and is ignored.
            when (intent.getStringExtra("setting")) {
                "pref_desktop_col_num", "pref_desktop_row_num" -> {
                    val desktopGridSizePreference =
                        findPreference<Preference>(
                            "pref_desktop_grid_size"
                        )
                    // Both dimensions are read afresh from AppSettings, since the broadcast only
                    // names the key that changed.
                    if (desktopGridSizePreference != null) {
                        desktopGridSizePreference.summary =
                            "${appSettings.desktopColumnNum()} x ${appSettings.desktopRowNum()}"
                    }
                }
            }
        }
    }
}
