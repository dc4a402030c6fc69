/*
 * Forwards a shortcut pin request to Main and finishes itself without setting any content.
 */
package hu.lorvaza.newsfeedlauncher.pinRequest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Bundle
import hu.lorvaza.newsfeedlauncher.Main

/**
 * Receives Android's pin-shortcut requests (CONFIRM_PIN_SHORTCUT) and hands them to Main, which
 * places the shortcut on the desktop through [AutoShortcutPlacer].
 */
class PinShortcutActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val launcherApps = getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
        val request = launcherApps.getPinItemRequest(intent)
        // getPinItemRequest gives null for an intent that carries no request. In that case, and
        // for widget requests, the activity ends without starting Main.
        if (request != null && request.requestType == LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT) {
            startActivity(
                Intent(this, Main::class.java)
                    .putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, request)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
        finish()
    }
}
