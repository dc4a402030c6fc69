/*
 * Hosts the wallpaper settings screen, loaded from an XML preference resource, with two switches
 * looked up by key. Once the view exists, both switches are handed to
 * WallpaperSettingsHelper.binder, and their change listeners are cleared again before the view is
 * destroyed. Permission results for request codes 654 and 655 set the perspective switch and the
 * parallax switch, respectively.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.preference.SwitchPreference
import hu.lorvaza.newsfeedlauncher.BasePreferenceFragment
import hu.lorvaza.newsfeedlauncher.R

class WallpaperPreferenceFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_wallpaper)
    }

    /**
     * Returns null when the loaded preference XML has no "perspective_background" entry.
     */
    fun getPerspectivePreference(): SwitchPreference? {
        return findPreference("perspective_background")
    }

    fun getParallaxPreference(): SwitchPreference? {
        return findPreference("parallax_enabled")
    }

    override fun onDestroyView() {
        // Detaches any change listener from both switches while the view still exists, before the
        // superclass tears it down.
        getPerspectivePreference()?.onPreferenceChangeListener = null

        getParallaxPreference()?.onPreferenceChangeListener = null

        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // A result is matched only when the first requested permission is a case-insensitive
        // prefix of READ_EXTERNAL_STORAGE, and only the first grant result is read.
        if (
            requestCode == 654 &&
            permissions.isNotEmpty() &&
            grantResults.isNotEmpty() &&
            Manifest.permission.READ_EXTERNAL_STORAGE.startsWith(permissions[0], true)
        ) {
            // The switch is checked only if the permission was granted, so a denial turns it off.
            getPerspectivePreference()?.isChecked = grantResults.first() == PackageManager.PERMISSION_GRANTED
        } else if (
            requestCode == 655 &&
            permissions.isNotEmpty() &&
            grantResults.isNotEmpty() &&
            Manifest.permission.READ_EXTERNAL_STORAGE.startsWith(permissions[0], true)
        ) {
            getParallaxPreference()?.isChecked = grantResults.first() == PackageManager.PERMISSION_GRANTED
        } else {
            // Results that match neither code go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! assertions throw if preferences_wallpaper lacks either key, so the XML must
        // define both before binding.
        WallpaperSettingsHelper.binder.bindPerspective(this, getPerspectivePreference()!!)
        WallpaperSettingsHelper.binder.bindParallax(this, getParallaxPreference()!!)
    }
}
