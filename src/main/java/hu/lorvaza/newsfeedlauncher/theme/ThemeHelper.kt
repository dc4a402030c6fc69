/*
 * Maps two boolean preferences onto AppCompat's process-wide default night mode, to be called
 * before an activity inflates its views.
 */
package hu.lorvaza.newsfeedlauncher.theme

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

/**
 * Applies the app's theme settings before an activity's views are inflated: night mode on,
 * automatic by time of day, or off, as the style screen sets it, for the whole app (the mode
 * NewsFeedApplication.isDarkTheme reads; open activities, Main among them, follow a change).
 */
object ThemeHelper {

    @JvmStatic
    fun applyTheme(activity: Activity) {
        // Activities that are not AppCompat are skipped, and the current default night mode then
        // stays as it was.
        if (activity !is AppCompatActivity) return
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        AppCompatDelegate.setDefaultNightMode(when {
            // enable_night_mode takes precedence over auto_night_mode. With both false or unset,
            // night mode is forced off.
            preferences.getBoolean("enable_night_mode", false) -> AppCompatDelegate.MODE_NIGHT_YES
            preferences.getBoolean("auto_night_mode", false) -> AppCompatDelegate.MODE_NIGHT_AUTO_TIME
            else -> AppCompatDelegate.MODE_NIGHT_NO
        })
    }
}
