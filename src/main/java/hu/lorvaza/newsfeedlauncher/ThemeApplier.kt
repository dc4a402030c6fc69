package hu.lorvaza.newsfeedlauncher

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

/**
 * Gives an activity the launcher's day or night look before its views are made: night mode on,
 * automatic by time of day, or off, as the style settings say.
 */
object ThemeApplier {
    @JvmStatic
    fun applyTheme(activity: Activity) {
        if (activity !is AppCompatActivity) return
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        activity.delegate.localNightMode = when {
            preferences.getBoolean("enable_night_mode", false) -> AppCompatDelegate.MODE_NIGHT_YES
            preferences.getBoolean("auto_night_mode", false) -> AppCompatDelegate.MODE_NIGHT_AUTO_TIME
            else -> AppCompatDelegate.MODE_NIGHT_NO
        }
    }
}
