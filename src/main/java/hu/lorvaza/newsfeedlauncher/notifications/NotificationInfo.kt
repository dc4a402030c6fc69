/*
 * Wraps an app's notification list and computes count, latest and isActive on each access; two
 * notifications give a count of 2, with the first as latest.
 */
package hu.lorvaza.newsfeedlauncher.notifications

/**
 * The current notifications of one app, newest first. The badge shows while it is active.
 */
class NotificationInfo(val notifications: List<StatusNotification>) {
    val count: Int
        get() = notifications.size

    /** The newest notification, the one the popup shows. */
    val latest: StatusNotification?
        get() = notifications.firstOrNull()

    fun isActive(): Boolean = notifications.isNotEmpty()
}
