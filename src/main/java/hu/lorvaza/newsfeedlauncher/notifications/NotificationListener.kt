/*
 * Mirrors the system's notifications into the app's NotificationRepository. On connect, the store
 * is replaced with all active notifications. Each post adds or removes one notification, each
 * removal removes one, and disconnect empties the store. setEnabled turns the service component on
 * or off from settings.
 */
package hu.lorvaza.newsfeedlauncher.notifications

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication

/**
 * Feeds the notification store from the system once the user granted notification access
 * (declared in the manifest with BIND_NOTIFICATION_LISTENER_SERVICE).
 */
class NotificationListener : NotificationListenerService() {
    private val repository: NotificationRepository
        get() = (applicationContext as NewsFeedApplication).notificationRepository

    override fun onListenerConnected() {
        super.onListenerConnected()
        // orEmpty covers a null array, and notifications that StatusNotification.from rejects are
        // dropped.
        repository.setAll(activeNotifications.orEmpty().mapNotNull { StatusNotification.from(it) })
    }

    override fun onListenerDisconnected() {
        repository.clear()
        super.onListenerDisconnected()
    }

    /** An update that makes a notification badge-less (now ongoing, say) removes it. */
    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val notification = StatusNotification.from(sbn)
        if (notification != null) {
            repository.add(notification)
        } else {
            // sbn.key tells this notification apart from the app's other notifications.
            repository.remove(NotificationKey.of(sbn), sbn.key)
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        repository.remove(NotificationKey.of(sbn), sbn.key)
    }

    companion object {
        /**
         * Switches the listener on or off with the notification-dots setting; the system binds it
         * only while it is enabled and access is granted.
         */
        @JvmStatic
        fun setEnabled(context: Context, enabled: Boolean) {
            val component = ComponentName(context, NotificationListener::class.java)
            context.packageManager.setComponentEnabledSetting(
                component,
                if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
            // Turning off empties the store at once. Turning on asks for a rebind, which is gated
            // because requestRebind exists only from API 24.
            if (!enabled) {
                (context.applicationContext as NewsFeedApplication).notificationRepository.clear()
            } else if (Build.VERSION.SDK_INT >= 24) {
                requestRebind(component)
            }
        }
    }
}
