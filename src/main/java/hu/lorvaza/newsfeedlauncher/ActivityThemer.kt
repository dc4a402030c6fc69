package hu.lorvaza.newsfeedlauncher

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

/**
 * Gives a settings-style activity the app's night mode, as the style screen sets it ("enable_night_mode",
 * "auto_night_mode"). Called before super.onCreate.
 */
object ActivityThemer {

    @JvmStatic
    fun applyTheme(activity: Activity) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        val mode = when {
            preferences.getBoolean("enable_night_mode", false) -> AppCompatDelegate.MODE_NIGHT_YES
            preferences.getBoolean("auto_night_mode", false) -> AppCompatDelegate.MODE_NIGHT_AUTO_TIME
            else -> AppCompatDelegate.MODE_NIGHT_NO
        }
        (activity as? AppCompatActivity)?.delegate?.localNightMode = mode
    }
}
