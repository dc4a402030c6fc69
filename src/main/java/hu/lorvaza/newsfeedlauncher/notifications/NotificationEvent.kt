/*
 * Events the notification store emits. Added and Updated carry the affected app's NotificationKey
 * through component, and Cleared is a single shared instance.
 */
package hu.lorvaza.newsfeedlauncher.notifications

/**
 * A change in the notification store: an app got its first notification, an app's notifications
 * changed, or all were cleared (the listener disconnected).
 */
sealed class NotificationEvent {
    class Added(private val key: NotificationKey) : NotificationEvent() {
        fun component(): NotificationKey = key
    }

    class Updated(private val key: NotificationKey) : NotificationEvent() {
        fun component(): NotificationKey = key
    }

    object Cleared : NotificationEvent()
}
