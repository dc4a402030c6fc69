/*
 * Installs change listeners on two switch preferences. A listener refuses to turn its switch on
 * while storage read access is missing and asks the fragment to request that access instead. Both
 * switches share one bind path and differ only in the request code that the fragment's permission
 * result will carry.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.SwitchPreference

/**
 * Hooks up the wallpaper switches: both read the wallpaper image, so turning one on first asks for
 * storage access (request 654 for perspective, 655 for parallax) and the fragment checks the switch
 * when it is granted.
 */
object WallpaperSettingsHelper {
    /**
     * A field rather than a property getter, so Java callers read WallpaperSettingsHelper.binder
     * directly.
     */
    @JvmField
    val binder = Binder()

    class Binder {
        fun bindPerspective(fragment: Fragment, preference: SwitchPreference) = bind(fragment, preference, 654)

        fun bindParallax(fragment: Fragment, preference: SwitchPreference) = bind(fragment, preference, 655)

        @Suppress("DEPRECATION")
        private fun bind(fragment: Fragment, preference: SwitchPreference, requestCode: Int) {
            // Returning false keeps the switch off. Turning a switch off, or turning it on with
            // access already granted, is always accepted.
            preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { pref, newValue ->
                if (newValue as Boolean && ContextCompat.checkSelfPermission(
                        pref.context, Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    fragment.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), requestCode)
                    false
                } else {
                    true
                }
            }
        }
    }
}
