/*
 * Answers whether the calendar read permission is granted and whether this package is among the
 * enabled notification listeners.
 */
package hu.lorvaza.newsfeedlauncher.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Checks the runtime permissions the launcher asks for. */
object PermissionChecker {
    /**
     * Compared with PERMISSION_GRANTED, so both denied and never asked give false.
     */
    @JvmStatic
    fun hasCalendarPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED

    /** The user has let the launcher read notifications (for the notification dots). */
    @JvmStatic
    fun hasNotificationAccess(context: Context): Boolean =
        androidx.core.app.NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
}
