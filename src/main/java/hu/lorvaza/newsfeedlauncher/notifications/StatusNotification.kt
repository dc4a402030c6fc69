/*
 * Turns a system StatusBarNotification into the small value that NotificationRepository stores and
 * the popup shows, or rejects it. from reads the flags and the title and text extras, picks an
 * icon, and copies the key, app key, tap intent and post time; NotificationRepository.setAll sorts
 * by that post time.
 */
package hu.lorvaza.newsfeedlauncher.notifications

import android.app.Notification
import android.app.PendingIntent
import android.graphics.drawable.Icon
import android.os.Build
import android.service.notification.StatusBarNotification

/**
 * One notification in the status bar, as the popup shows it: its system key (unique while
 * posted), the app it belongs to, title, text, icon and the intent a tap sends.
 */
class StatusNotification(
    val key: String,
    val appKey: NotificationKey,
    val title: CharSequence?,
    val text: CharSequence?,
    val icon: Icon?,
    val contentIntent: PendingIntent?,
    val postTime: Long
) {
    companion object {
        /**
         * Null for notifications that get no badge: ongoing ones (music, downloads), group
         * summaries (their children are posted themselves) and ones with neither title nor text.
         */
        @JvmStatic
        fun from(sbn: StatusBarNotification): StatusNotification? {
            val notification = sbn.notification
            // Kotlin's infix and binds tighter than !=, so this tests only the FLAG_GROUP_SUMMARY
            // bit of flags.
            if (sbn.isOngoing || notification.flags and Notification.FLAG_GROUP_SUMMARY != 0) return null
            val extras = notification.extras
            val title = extras.getCharSequence(Notification.EXTRA_TITLE)
            val text = extras.getCharSequence(Notification.EXTRA_TEXT)
            if (title.isNullOrEmpty() && text.isNullOrEmpty()) return null
            // Prefers the large icon and falls back to the small one. Before API 23 these Icon
            // getters do not exist, so the icon is always null there.
            val icon = if (Build.VERSION.SDK_INT >= 23) notification.getLargeIcon() ?: notification.smallIcon else null
            return StatusNotification(sbn.key, NotificationKey.of(sbn), title, text, icon, notification.contentIntent, sbn.postTime)
        }
    }
}
