/*
 * As a data class, its equality and hash come from the package name and the user, so the same app
 * in another user profile is a separate key. The two of functions build keys from an AppModel or a
 * posted StatusBarNotification, so keys from either source match.
 */
package hu.lorvaza.newsfeedlauncher.notifications

import android.os.UserHandle
import android.service.notification.StatusBarNotification
import hu.lorvaza.newsfeedlauncher.models.AppModel

/**
 * One app of one user profile, the key under which the notification store keeps that app's
 * current notifications. Its hashCode is the "pkgUserKey" of the notification broadcasts.
 */
data class NotificationKey(val packageName: String, val user: UserHandle) {
    companion object {
        @JvmStatic
        fun of(appModel: AppModel): NotificationKey = NotificationKey(appModel.packageName, appModel.user)

        @JvmStatic
        fun of(sbn: StatusBarNotification): NotificationKey = NotificationKey(sbn.packageName, sbn.user)
    }
}
