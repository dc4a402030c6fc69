package hu.lorvaza.newsfeedlauncher.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.Log
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

/** Night mode on, automatic by time of day, or off, as the style screen sets it. */
fun applyTheme(activity: AppCompatActivity) {
    val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
    activity.delegate.localNightMode = when {
        preferences.getBoolean("enable_night_mode", false) -> AppCompatDelegate.MODE_NIGHT_YES
        preferences.getBoolean("auto_night_mode", false) -> AppCompatDelegate.MODE_NIGHT_AUTO_TIME
        else -> AppCompatDelegate.MODE_NIGHT_NO
    }
}

/** The edge-to-edge window: transparent status and navigation bars over the content. */
fun applyWindowStyle(window: Window) {
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}

/** Whether the context's configuration is in night mode. */
fun isNightMode(context: Context): Boolean =
    (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

/** A debug line in the log under the app's tag. */
fun logMessage(message: String) {
    Log.d("NewsFeedLauncher", message)
}
