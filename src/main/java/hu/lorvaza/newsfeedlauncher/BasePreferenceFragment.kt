/*
 * Swaps the library's preference dialogs for the app's own and relays setting changes to
 * subclasses. A SharedPreferences listener registered in onCreate and removed in onDestroy
 * forwards every change, with the AppSettings instance, to onSharedPreferenceChanged. Because it
 * stays registered until onDestroy, changes made while the screen is stopped in the back stack
 * still arrive.
 */
package hu.lorvaza.newsfeedlauncher

import androidx.fragment.app.DialogFragment
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import hu.lorvaza.newsfeedlauncher.settings.preferenceAlertDialogFragments.EditTextPreferenceDialogFragment
import hu.lorvaza.newsfeedlauncher.settings.preferenceAlertDialogFragments.ListPreferenceDialogFragment
import hu.lorvaza.newsfeedlauncher.settings.preferenceAlertDialogFragments.MultiSelectListPreferenceDialogFragment

/**
 * Base of the settings screens: a PreferenceFragmentCompat whose preferences live in the default
 * SharedPreferences that AppSettings reads and broadcasts. Edit-text, list and multi-select
 * preferences open the app's styled dialogs.
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat() {

    @Suppress("DEPRECATION")
    override fun onDisplayPreferenceDialog(preference: Preference) {
        // Each dialog is built from the preference key alone; other preference types fall back to
        // the library's own dialog.
        val dialog: DialogFragment = when (preference) {
            is EditTextPreference -> EditTextPreferenceDialogFragment.newInstance(preference.key)
            is ListPreference -> ListPreferenceDialogFragment.newInstance(preference.key)
            is MultiSelectListPreference -> MultiSelectListPreferenceDialogFragment.newInstance(preference.key)
            else -> return super.onDisplayPreferenceDialog(preference)
        }
        // A dialog already showing under the tag wins, so quick repeated taps open only one.
        if (parentFragmentManager.findFragmentByTag(DIALOG_TAG) != null) return
        dialog.setTargetFragment(this, 0)
        dialog.show(parentFragmentManager, DIALOG_TAG)
    }

    /** The app's settings. */
    fun getAppSettings(): hu.lorvaza.newsfeedlauncher.settings.AppSettings =
        hu.lorvaza.newsfeedlauncher.settings.AppSettings.getInstance(requireContext())

    /**
     * Loads nothing; a screen that needs preferences overrides it.
     */
    override fun onCreatePreferences(savedInstanceState: android.os.Bundle?, rootKey: String?) {}

    /** A setting changed while this screen exists (from here or from a screen it opened). */
    open fun onSharedPreferenceChanged(prefs: hu.lorvaza.newsfeedlauncher.settings.AppSettings, key: String) {}

    // Held here: the SharedPreferences keep their listeners only weakly.
    private val settingChangeListener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key != null) onSharedPreferenceChanged(getAppSettings(), key)
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // getAppSettings uses requireContext, which holds in both onCreate and onDestroy because
        // the fragment is attached during both.
        getAppSettings().preferences.registerOnSharedPreferenceChangeListener(settingChangeListener)
    }

    override fun onDestroy() {
        getAppSettings().preferences.unregisterOnSharedPreferenceChangeListener(settingChangeListener)
        super.onDestroy()
    }

    private companion object {
        /**
         * The package-qualified tag keeps it from clashing with other fragments in the same
         * manager.
         */
        const val DIALOG_TAG = "hu.lorvaza.newsfeedlauncher.PREFERENCE_DIALOG"
    }
}
