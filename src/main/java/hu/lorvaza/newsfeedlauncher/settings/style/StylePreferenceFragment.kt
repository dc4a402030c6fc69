/*
 * Shows the style settings screen from preferences_style and connects its preferences to dialogs:
 * the color preference opens a color picker, and the transparency preference opens
 * TransparencyDialogFragment. Listeners and settingChangeReceiver are attached in onViewCreated
 * and detached in onDestroyView. The appSettings field is assigned in onViewCreated, so the other
 * methods can only use it after that call. Setting-changed broadcasts drive the rest: night mode
 * is re-applied, a color change recreates the activity, and turning on auto night mode without
 * coarse location access opens a bottom dialog that asks for it. Leaving that dialog without
 * tapping OK switches auto night mode back off.
 */
package hu.lorvaza.newsfeedlauncher.settings.style

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import hu.lorvaza.newsfeedlauncher.BasePreferenceFragment
import hu.lorvaza.newsfeedlauncher.BroadcastEventReceiver
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.settings.AppFlags
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.settings.SettingsActivity
import hu.lorvaza.newsfeedlauncher.settings.colorPicker.ColorPickerDialog
import hu.lorvaza.newsfeedlauncher.settings.colorPicker.ColorPreference

class StylePreferenceFragment : BasePreferenceFragment(),
    ColorPreference.ColorChangeListener,
    ColorPickerDialog.OnDismissListener,
    TransparencyDialogFragment.TransparencyListener,
    Preference.OnPreferenceClickListener,
    BroadcastEventReceiver.BroadcastEventListener {

    /**
     * Registered for the setting-changed action in onViewCreated and unregistered in
     * onDestroyView; each received intent reaches onBroadcastReceived.
     */
    private val settingChangeReceiver = BroadcastEventReceiver(this)

    private var colorPickerShown: Boolean = false
    /**
     * Seeded from the stored app color so that a picker closed without a change does not push a
     * color back to the preference.
     */
    private var selectedColor: Int = 0
    private lateinit var appSettings: AppSettings

    /**
     * Preferences are only inflated here; their listeners are wired later, in onViewCreated.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_style)
    }

    /**
     * Returns null if preferences_style has no app_color key, so callers use ?. or !!.
     */
    fun getColorPreference() = findPreference<ColorPreference>("app_color")

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            "news_feed_background_transparency" -> {
                TransparencyDialogFragment().apply {
                    // The fragment registers itself so the dialog can refresh this screen's
                    // transparency summary when it closes.
                    setListener(this@StylePreferenceFragment)
                }.show(
                    parentFragmentManager,
                    "news_feed_background_transparency"
                )
            }
        }
        // Returning false reports the click as unhandled, so the preference's own click handling
        // still runs.
        return false
    }

    /**
     * The colorPickerShown flag keeps a second tap from stacking another picker before the first
     * is dismissed; onColorPickerDismissed clears it.
     */
    @Synchronized
    override fun onColorChanged(title: String, color: Int) {
        if (!colorPickerShown) {
            colorPickerShown = true
            try {
                ColorPickerDialog.builder().apply {
                    setTitle(R.string.launcher_color)
                    setPresets(resources.getIntArray(R.array.app_colors))
                    setPresetsDescriptions(resources.getStringArray(R.array.app_colors_description))
                    setColor(color)
                }.build().apply {
                    // The picker is not retained across configuration changes; it is recreated
                    // with its activity.
                    retainInstance = false
                    setOnDismissListener(this@StylePreferenceFragment)
                    setWindowAnimations(R.style.AlertDialogWindowAnimations)
                }.run {
                    // The tag carries the preference key, so each color preference gets its own
                    // dialog tag.
                    show(this@StylePreferenceFragment.parentFragmentManager, "color_$title")
                }
            } catch (ex: Exception) {
                // Any failure while building or showing the picker is only printed, so the screen
                // keeps running.
                ex.printStackTrace()
            }
        }
    }

    /**
     * Only a color that differs from the last one applied reaches the preference. For example, if
     * the picker is opened on red and closed on red, setColor is skipped.
     */
    override fun onColorPickerDismissed(dialog: ColorPickerDialog) {
        colorPickerShown = false
        if (selectedColor != dialog.getSelectedColor()) {
            selectedColor = dialog.getSelectedColor()
            getColorPreference()?.setColor(selectedColor)
        }
    }

    override fun onDestroyView() {
        // Detaching happens before super.onDestroyView while the fragment still has a context for
        // unregistering.
        settingChangeReceiver.unregister(requireContext())

        getTransparencyPreference()?.onPreferenceClickListener = null
        getColorPreference()?.run {
            setOnColorChangedListener(null)
            onPreferenceClickListener = null
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        appSettings = AppSettings.getInstance(context)

        // The !! calls mean preferences_style must define both app_color and
        // news_feed_background_transparency, or the view setup throws.
        getColorPreference()!!.setOnColorChangedListener(this)
        selectedColor = appSettings.getAppColor()

        getTransparencyPreference()!!.let {
            it.onPreferenceClickListener = this
            // The summary shows opacity: a stored transparency of 30 is displayed as "70 %".
            it.summary =
                "${(100 - appSettings.getNewsFeedBackgroundTransparency()).toString()} %"
        }

        findPreference<SwitchPreference>("fling_to_open_all_apps")?.let {
            SwitchPreferenceHelper.setup(it)
        }
        settingChangeReceiver.register(context, "app.BroadcastEvent.TYPE_SETTING_CHANGED")
    }

    private fun getTransparencyPreference(): Preference? =
        findPreference("news_feed_background_transparency")

    override fun onBroadcastReceived(intent: Intent) {
        if (intent.action == "app.BroadcastEvent.TYPE_SETTING_CHANGED") {
            // Broadcasts without a "setting" extra, or with a name not listed below, are ignored.
            intent.getStringExtra("setting")?.let { settingName ->
                when (settingName) {
                    "enable_night_mode" -> {
                        (requireActivity() as? SettingsActivity)?.applyNightMode()
                    }
                    "app_color" -> activity?.recreate()
                    "auto_night_mode" -> refreshNightMode()
                }
            }
        }
    }

    override fun onTransparencyChanged() {
        // Uses the same formula as onViewCreated, so the summary matches the dialog's value text.
        getTransparencyPreference()?.summary =
            "${(100 - appSettings.getNewsFeedBackgroundTransparency()).toString()} %"
    }

    /**
     * Night mode is applied directly when location access is already available or auto mode is
     * off; only auto mode without the permission needs the dialog.
     */
    private fun refreshNightMode() {
        if (hasCoarseLocationPermission() || !appSettings.isAutoNightMode()) {
            (requireActivity() as SettingsActivity).applyNightMode()
        } else {
            showLocationPermissionDialog()
        }
    }

    private fun hasCoarseLocationPermission(): Boolean {
        // When AppFlags.SKIP_LOCATION_PERMISSION is set, the permission counts as granted and no
        // check is made.
        return AppFlags.SKIP_LOCATION_PERMISSION || ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun showLocationPermissionDialog() {
        val activity = requireActivity()
        // Creating and showing the dialog is posted to the UI thread.
        activity.runOnUiThread {
            // Captured by the listeners below; only OK sets it, so the dismiss that OK triggers
            // does not turn auto night mode off.
            var permissionRequested = false
            AlertDialog.Builder(activity).apply {
                setTitle(R.string.auto_night_mode)
                setMessage(R.string.location_details)
                // Cancelling or dismissing the dialog without tapping OK turns auto night mode off
                // unless the permission is already there.
                setOnCancelListener {
                    disableAutoNightMode()
                }
                setOnDismissListener {
                    if (!permissionRequested) {
                        disableAutoNightMode()
                    }
                }
                setPositiveButton(R.string.ok) { dialog, _ ->
                    permissionRequested = true
                    dialog.dismiss()
                    activity.runOnUiThread {
                        // Because the request is made through the activity, the result goes to the
                        // activity's permission callback rather than to this fragment.
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                            654
                        )
                    }
                }
                // The cancel button cancels the dialog, which fires the cancel listener and then
                // the dismiss listener. The second disableAutoNightMode call finds auto mode
                // already off and changes nothing.
                setNegativeButton(R.string.s_cancel, DialogCancelListener)
            }.create().apply {
                show()
                // The window is used only after show(), and the dialog is pinned to the bottom of
                // the screen.
                window!!.setGravity(Gravity.BOTTOM)
            }
        }
    }

    /**
     * Does nothing if the permission is now held or auto mode is already off. Otherwise it clears
     * the stored flag and unchecks the switch so the screen matches the setting.
     */
    private fun disableAutoNightMode() {
        if (!hasCoarseLocationPermission()) {
            if (appSettings.isAutoNightMode()) {
                appSettings.setAutoNightMode(false)
                findPreference<SwitchPreference>("auto_night_mode")!!
                    .isChecked = false
            }
        }
    }
}
