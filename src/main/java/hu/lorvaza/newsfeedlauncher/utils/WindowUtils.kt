/*
 * Makes the system bars transparent, tests the context's configuration for night mode, and writes
 * debug lines under a fixed log tag.
 */
package hu.lorvaza.newsfeedlauncher.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.Log
import android.view.Window

/** The edge-to-edge window: transparent status and navigation bars over the content. */
fun applyWindowStyle(window: Window) {
    // Content shows through the transparent bars only if the layout extends behind them.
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
