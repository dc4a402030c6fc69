/*
 * Builds the icon settings screen from an XML preference resource and connects each row to a
 * colour picker, a chooser activity, a dialog fragment or the notification-access flow. Row clicks
 * go through onPreferenceClick, confirmation and inset dialogs report back through
 * onFragmentResult under request keys registered for each view, and stored-setting changes arrive
 * in onSharedPreferenceChanged. Several of these paths clear the application's icon cache and send
 * the local broadcast "app.BroadcastEvent.TYPE_ICON_PACK_CHANGED" so icon views reload.
 * onCreatePreferences has to run first because it sets appContext, and onViewCreated re-attaches
 * the click listeners that onDestroyView removes.
 */
package hu.lorvaza.newsfeedlauncher.settings.icons

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat

import hu.lorvaza.newsfeedlauncher.BasePreferenceFragment
import hu.lorvaza.newsfeedlauncher.ConfirmationDialog
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.icons.IconPackItem
import hu.lorvaza.newsfeedlauncher.icons.IconShapeHelper
import hu.lorvaza.newsfeedlauncher.icons.IconSizeUtils
import hu.lorvaza.newsfeedlauncher.icons.ResizableDrawable
import hu.lorvaza.newsfeedlauncher.notifications.NotificationListener
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.settings.colorPicker.ColorPickerDialog
import hu.lorvaza.newsfeedlauncher.settings.iconPackChooser.IconPackChooserActivity
import hu.lorvaza.newsfeedlauncher.settings.iconPackChooser.IconPackViewModel
import hu.lorvaza.newsfeedlauncher.settings.iconShape.IconShapeChooserActivity
import hu.lorvaza.newsfeedlauncher.settings.preference.BackgroundColorPreference
import hu.lorvaza.newsfeedlauncher.utils.PermissionChecker
import hu.lorvaza.newsfeedlauncher.utils.collectFlow
import hu.lorvaza.newsfeedlauncher.utils.openNotificationListenerSettings

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Serves as the click listener for the rows it binds and as the fragment result listener for the
 * request keys registered in registerResultListeners.
 */
class IconPreferenceFragment : BasePreferenceFragment(), Preference.OnPreferenceClickListener,
    FragmentResultListener {

    /**
     * Application context taken in onCreatePreferences; as a lateinit property, reading it before
     * that call throws UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.preferences_icons)
        val prefs: AppSettings = getAppSettings()
        // With dynamic colour on, the folder background colour row and its automatic-colour switch
        // are both hidden.
        val notDynamic = !prefs.isDynamicColorEnabled()

        // The !! lookups require these keys in preferences_icons; a key missing from the XML fails
        // here with a NullPointerException.
        findPreference<BackgroundColorPreference>("pref_folder_icon_background")!!.setVisible(notDynamic)
        findPreference<SwitchPreferenceCompat>("pref_automatic_folder_icon_background_color")!!
            .setVisible(notDynamic)
        // A tap opens the accent colour's picker; the colour picked is stored under the row's key.
        findPreference<BackgroundColorPreference>("pref_folder_icon_background")!!.setOnColorChangedListener { key, color ->
            ColorPickerDialog.builder().setTitle(R.string.pref_folder_icon_background)
                .setPresets(resources.getIntArray(R.array.app_colors))
                .setPresetsDescriptions(resources.getStringArray(R.array.app_colors_description))
                .setColor(color).build().apply {
                    // The dialog is shown in the child fragment manager with the row's key as its
                    // tag.
                    setOnDismissListener(object : ColorPickerDialog.OnDismissListener {
                        override fun onColorPickerDismissed(dialog: ColorPickerDialog) {
                            // The colour is written back only when it differs from the one the
                            // dialog opened with, so closing the picker unchanged leaves the
                            // stored colour alone.
                            if (dialog.getSelectedColor() != color) findPreference<BackgroundColorPreference>(key)?.setColor(dialog.getSelectedColor())
                        }
                    })
                }.show(childFragmentManager, key)
        }

        val context: Context = requireContext()
        this.appContext = NewsFeedApplication.getApplication(context)

        findPreference<Preference>("icon_pack")?.let {
            // The summary stays blank until the view model's flow delivers a pack to
            // bindIconPackToPref.
            it.setSummary("")
        }

        // This same change listener is invoked again from onSharedPreferenceChanged whenever a
        // "pref_override_icon_shape" change is reported.
        findPreference<Preference>("pref_override_icon_shape")!!.run {
            setOnPreferenceChangeListener(
                IconShapeHelper.ChangeListener(this, this@IconPreferenceFragment.lifecycleScope)
            )
        }

        findPreference<SwitchPreferenceCompat>("wrap_non_adaptive_icons")!!.apply {
            // The switch state comes from AppSettings, not from the preference's own stored value.
            setChecked(prefs.isWrapNonAdaptiveIconsEnabled())
            setOnPreferenceChangeListener(NonAdaptiveIconWrapChangeListener)
        }

        // bindPreference sends clicks to onPreferenceClick and takes summaries from
        // PreferenceSummaryProvider.
        findPreference<Preference>("app_setting_icon_scale")!!.bindPreference()
        findPreference<Preference>("app_setting_icon_font_scale")!!.bindPreference()
        findPreference<Preference>("pref_default_app_icon_wrap_inset")!!.bindPreference()
        findPreference<Preference>("pref_default_app_shortcut_wrap_inset")!!.bindPreference()

        findPreference<Preference>("advanced_settings")!!.setOnPreferenceClickListener(this)

        findPreference<ListPreference>("pref_folder_style")!!.setSummaryProvider(PreferenceSummaryProvider)
        findPreference<ListPreference>("pref_notification_dot_location")!!.setSummaryProvider(PreferenceSummaryProvider)

        // Below API level 33 the monochrome switch gets an extra summary note.
        if (Build.VERSION.SDK_INT < 33) {
            findPreference<SwitchPreferenceCompat>("pref_monochrome_icons")!!.run {
                setSummary(
                    context.getString(
                        R.string.pref_monochrome_icons_old_api_note
                    )
                )
            }
        }

        findPreference<Preference>("pref_folder_icon_background_transparency")!!.bindPreference()

        // Runs after appContext is set because it reads that field.
        checkNotificationAccess()
        updateCategoryVisibility()
    }

    /**
     * Takes stored-setting changes by key; keys not listed only reach the base class.
     */
    override fun onSharedPreferenceChanged(prefs: AppSettings, key: String) {
        super.onSharedPreferenceChanged(prefs, key)
        when (key) {
            "enable_notifications" -> enableNotifications()
            "pref_override_icon_shape" -> {
                val preference = findPreference<Preference>("pref_override_icon_shape")!!
                // Replays the row's change listener with the shape now stored, as if the user had
                // picked it on the row.
                preference.onPreferenceChangeListener?.onPreferenceChange(preference, prefs.getIconShape())
            }
            "pref_monochrome_icons" -> {
                // The monochrome setting changes how icons are rendered, so every cached icon is
                // invalid once it flips, and the icon views load them again.
                val app = NewsFeedApplication.getApplication(requireContext())
                app.iconCache.run { clear() }
                LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("app.BroadcastEvent.TYPE_ICON_PACK_CHANGED"))
            }
        }
    }

    fun enableNotifications() {
        val prefs = getAppSettings()
        val isNotificationAccessGranted = PermissionChecker.hasNotificationAccess(appContext)
        // Access granted, or notifications turned off: the listener is set to the stored state.
        // Only turning notifications on without access opens the permission dialog; for example,
        // switching on with access missing shows the dialog, and declining it unchecks the switch
        // in onFragmentResult.
        if (isNotificationAccessGranted || !prefs.isNotificationsEnabled()) {
            startNotificationListener(appContext, prefs)
        } else {
            showNotificationPermissionDialog()
        }
    }

    fun bindIconPackToPref(iconPack: IconPackItem) {
        // Returns quietly if the row is not in the hierarchy.
        val iconPackPref = findPreference<Preference>("icon_pack") ?: return
        iconPackPref.setSummary(iconPack.name)
        var packIcon = iconPack.icon

        (packIcon as? ResizableDrawable)?.let {
            val context = requireContext()

            val drawableSize = IconSizeUtils.toPixelSize(IconSizeUtils.getIconConfig(context).iconSize)
            it.setSize(drawableSize)
        }

        iconPackPref.setIcon(packIcon)
    }

    fun checkNotificationAccess() {
        val prefs = getAppSettings()
        val context = appContext
        // When notifications are stored as enabled but access has been revoked, the flag is
        // cleared, the switch unchecked and the listener disabled, so the stored setting matches
        // the permission.
        if (!PermissionChecker.hasNotificationAccess(context) && prefs.isNotificationsEnabled()) {
            prefs.setNotificationsEnabled(false)
            val notificationAccessPrefs = findPreference<SwitchPreferenceCompat>("enable_notifications")
            notificationAccessPrefs?.setChecked(false)
            startNotificationListener(context, prefs)
        }
    }

    fun startNotificationListener(context: Context, prefs: AppSettings) {
        // The job runs in GlobalScope on the default dispatcher, is not tied to the fragment's
        // lifecycle, and so finishes even after the screen closes.
        GlobalScope.launch {
            NotificationListener.setEnabled(context, prefs.isNotificationsEnabled())
        }
    }

    fun showNotificationPermissionDialog() {
        // No dialog is shown when the fragment is not attached to an activity.
        val activity = getActivity() ?: return

        // The button choice comes back under "REQ_START_NOT_SETTINGS" in onFragmentResult.
        ConfirmationDialog.show(
            activity,
            childFragmentManager,
            "REQ_START_NOT_SETTINGS",
            titleResource = R.string.notifications,
            messageResource = R.string.enable_notifications_about,
            buttonTextResource = R.string.go_to_settings,
            cancelButtonResource = R.string.cancel
        )
    }

    fun Preference.bindPreference() {
        setOnPreferenceClickListener(this@IconPreferenceFragment)
        setSummaryProvider(PreferenceSummaryProvider)
    }

    /**
     * The listeners are bound to the view lifecycle owner, so they are removed with the view and
     * have to be registered again for each new view; onViewCreated does this.
     */
    fun registerResultListeners() {
        val viewLifecycleOwner = viewLifecycleOwner
        childFragmentManager.run {
            setFragmentResultListener("REQ_RESET_ICONS", viewLifecycleOwner, this@IconPreferenceFragment)
            setFragmentResultListener("REQ_START_NOT_SETTINGS", viewLifecycleOwner, this@IconPreferenceFragment)
            setFragmentResultListener("REQ_DEFAULT_APP_ICON_INSET", viewLifecycleOwner, this@IconPreferenceFragment)
            setFragmentResultListener("REQ_DEFAULT_SHORTCUT_INSET", viewLifecycleOwner, this@IconPreferenceFragment)
        }
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (requestKey) {
            "REQ_RESET_ICONS" -> {
                // A result of 0 means the positive button was chosen
                if (result.getInt("RESULT", 1) == 0) {
                    val application = NewsFeedApplication.getApplication(requireContext())
                    // The application is taken before launching because requireContext throws once
                    // the fragment is detached. On one IO coroutine the customisations are reset
                    // first, then the cache is cleared, then the broadcast is sent.
                    GlobalScope.launch(Dispatchers.IO) {
                        application.iconCustomizationRepository.resetAll()
                        application.iconCache.run { clear() }
                        // The icon views load their icons again.
                        LocalBroadcastManager.getInstance(application).sendBroadcast(Intent("app.BroadcastEvent.TYPE_ICON_PACK_CHANGED"))
                    }
                }
            }
            "REQ_START_NOT_SETTINGS" -> {
                // A missing "RESULT" defaults to 1 and, like any non-zero value, counts as
                // declined, which leaves the notification switch unchecked.
                if (result.getInt("RESULT", 1) == 0) {
                    openNotificationListenerSettings(
                        requireActivity() as AppCompatActivity,
                        NotificationListener::class.java
                    )
                } else {
                    findPreference<SwitchPreferenceCompat>("enable_notifications")?.setChecked(false)
                }
            }
            "REQ_DEFAULT_APP_ICON_INSET",
            "REQ_DEFAULT_SHORTCUT_INSET" -> {
                // A changed default inset changes how wrapped icons are drawn, so cached icons are
                // dropped and the icon views load them again.
                val app = NewsFeedApplication.getApplication(requireContext())
                app.iconCache.run { clear() }
                LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("app.BroadcastEvent.TYPE_ICON_PACK_CHANGED"))
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The shape is stored only for this request code with RESULT_OK and an intent;
        // getStringExtra yields null when "CHOSEN_PATH" is absent, and that null goes to
        // setIconShape.
        if (requestCode == REQUEST_ICON_SHAPE && resultCode == Activity.RESULT_OK && data != null) {
            getAppSettings().setIconShape(data.getStringExtra("CHOSEN_PATH"))
        }
    }

    override fun onDestroyView() {
        // These four rows get their click listener from onViewCreated, so both places must list
        // the same keys.
        findPreference<Preference>("icon_pack")?.setOnPreferenceClickListener(null)
        findPreference<Preference>("pref_override_icon_shape")?.setOnPreferenceClickListener(null)
        findPreference<Preference>("reset_customization")?.setOnPreferenceClickListener(null)
        findPreference<Preference>("app_setting_icon_scale")?.setOnPreferenceClickListener(null)
        super.onDestroyView()
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // The preference's context is assumed to be an AppCompatActivity; any other context throws
        // ClassCastException here.
        val context = preference.context as AppCompatActivity
        // A preference with no key, like any unknown key, returns false so the click is not
        // consumed.
        when (preference.key ?: return false) {
            "pref_override_icon_shape" -> {
                // The chooser returns the shape's path as "CHOSEN_PATH"; onActivityResult stores it.
                startActivityForResult(
                    Intent(
                        context,
                        IconShapeChooserActivity::class.java
                    ),
                    REQUEST_ICON_SHAPE
                )
            }
            "icon_pack" -> {
                startActivity(
                    Intent(
                        context,
                        IconPackChooserActivity::class.java
                    )
                )
            }
            "reset_customization" -> {
                ConfirmationDialog.show(
                    context,
                    childFragmentManager,
                    "REQ_RESET_ICONS",
                    titleResource = R.string.reset_customization_title,
                    messageResource = R.string.reset_customization_desc,
                    buttonTextResource = R.string.reset,
                    cancelButtonResource = R.string.cancel,
                    buttonColorResource = ContextCompat.getColor(context, R.color.danger)
                )
            }
            "advanced_settings" -> {
                // Hiding this category makes updateCategoryVisibility reveal the reset category,
                // and the inset category when wrapping is on.
                findPreference<Preference>("category_advanced_settings")!!.setVisible(false)
                updateCategoryVisibility()
            }
            "app_setting_icon_scale" -> {
                // Scale and font-scale dialogs are shown under their row keys as tags and carry
                // their own request keys.
                IconScaleDialogFragment.newInstance("REQ_ICON_SCALE")
                    .show(childFragmentManager, "app_setting_icon_scale")
            }
            "app_setting_icon_font_scale" -> {
                IconFontScaleDialogFragment.newInstance("REQ_ICON_FONT_SCALE")
                    .show(childFragmentManager, "app_setting_icon_font_scale")
            }
            "pref_default_app_icon_wrap_inset" -> {
                // The inset dialogs answer under the keys that onFragmentResult handles by
                // clearing the icon cache.
                AppIconWrapInsetDialogFragment.showDialog(childFragmentManager, "REQ_DEFAULT_APP_ICON_INSET")
            }
            "pref_default_app_shortcut_wrap_inset" -> {
                ShortcutWrapInsetDialogFragment.showDialog(childFragmentManager, "REQ_DEFAULT_SHORTCUT_INSET")
            }
            "pref_folder_icon_background_transparency" -> {
                FolderTransparencyDialogFragment.newInstance("REQ_FOLDER_TRANSPARENCY")
                    .show(childFragmentManager, "pref_folder_icon_background_transparency")
            }
            else -> return false
        }

        // True marks the click as handled.
        return true
    }

    /**
     * The reset and inset categories appear only once the advanced category is hidden. For
     * example, before "advanced_settings" is tapped both stay hidden; after the tap, reset shows,
     * and insets show only if wrapping non-adaptive icons is enabled.
     */
    fun updateCategoryVisibility() {
        val advancedSettings = findPreference<Preference>("category_advanced_settings")!!
        val isAdvancedSettingsHidden = !advancedSettings.isVisible

        val isWrapNonAdaptiveIconsEnabled = getAppSettings().isWrapNonAdaptiveIconsEnabled()
        val showInsetSettings = isAdvancedSettingsHidden && isWrapNonAdaptiveIconsEnabled

        findPreference<Preference>("category_insets")!!.setVisible(showInsetSettings)
        findPreference<Preference>("category_reset_customization")!!.setVisible(isAdvancedSettingsHidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerResultListeners()
        // onDestroyView clears these click listeners, so each new view sets them again.
        findPreference<Preference>("icon_pack")?.setOnPreferenceClickListener(this)
        findPreference<Preference>("pref_override_icon_shape")?.setOnPreferenceClickListener(this)
        findPreference<Preference>("reset_customization")?.setOnPreferenceClickListener(this)
        findPreference<Preference>("app_setting_icon_scale")?.setOnPreferenceClickListener(this)
        // ViewModelProvider(this) scopes the view model to the fragment, so it outlives view
        // recreation, while the collection follows the view lifecycle and restarts with each new
        // view.
        val viewModel = ViewModelProvider(this).get(IconPackViewModel::class.java)
        val owner = viewLifecycleOwner

        collectFlow(owner, viewModel.iconPackInfo, ::bindIconPackToPref)
    }

    private companion object {
        /**
         * Request code for the shape chooser, matched in onActivityResult.
         */
        const val REQUEST_ICON_SHAPE = 1621
    }
}
