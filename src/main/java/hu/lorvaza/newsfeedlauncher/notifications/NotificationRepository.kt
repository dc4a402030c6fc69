/*
 * Keeps each app's current status-bar notifications, newest first, and reports every change twice:
 * as a NotificationEvent on a shared flow and as local broadcasts. add and remove rebuild the
 * app's NotificationInfo from its previous list, then call changed, which emits the event and
 * sends the badge and popup refresh intents. setAll empties the map through clear and replays the
 * given notifications through add, so each app reports one Added and then Updated events.
 */
package hu.lorvaza.newsfeedlauncher.notifications

import android.content.Context
import android.content.Intent
import androidx.collection.ArrayMap
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The notification store: the current notifications of each app, fed by NotificationListener
 * on the main thread. Every change is broadcast locally as TYPE_HAS_NOTIFICATION_REFRESH (with the
 * app's NotificationKey hash as "pkgUserKey", for its badge) and TYPE_NOTIFICATION_REFRESH (for
 * an open popup), and emitted as a NotificationEvent. One instance lives in
 * NewsFeedApplication.notificationRepository.
 */
class NotificationRepository(context: Context) {
    private val appContext = context.applicationContext
    /**
     * There is no replay and there are 64 buffered slots, so tryEmit never suspends. An event sent
     * while nothing collects is lost, and a collector that joins later sees only later events.
     */
    private val events = MutableSharedFlow<NotificationEvent>(extraBufferCapacity = 64)

    /** Apps with at least one notification; an app whose last notification goes is removed. */
    val notifications = ArrayMap<NotificationKey, NotificationInfo>()

    fun getEvents(): Flow<NotificationEvent> = events

    fun getNotification(key: NotificationKey): NotificationInfo? = notifications[key]

    /**
     * Adds a notification, or replaces the one with the same system key (an update moves it to
     * the front).
     */
    fun add(notification: StatusNotification) {
        val appKey = notification.appKey
        val current = notifications[appKey]?.notifications ?: emptyList()
        // The new list is the incoming notification followed by the old ones minus any with its
        // key. For example, [b, a] plus an update of a gives [a, b], and adding a new c then gives
        // [c, a, b].
        notifications[appKey] = NotificationInfo(listOf(notification) + current.filter { it.key != notification.key })
        // Added is reported only when the app had no entry before this call; every later
        // notification of that app reports Updated.
        changed(appKey, if (current.isEmpty()) NotificationEvent.Added(appKey) else NotificationEvent.Updated(appKey))
    }

    /** Removing a notification the store does not hold changes nothing and sends nothing. */
    fun remove(appKey: NotificationKey, key: String) {
        val current = notifications[appKey]?.notifications ?: return
        val rest = current.filter { it.key != key }
        // Equal sizes mean that no notification had that key.
        if (rest.size == current.size) return
        if (rest.isEmpty()) notifications.remove(appKey) else notifications[appKey] = NotificationInfo(rest)
        changed(appKey, NotificationEvent.Updated(appKey))
    }

    /** Replaces everything with the notifications posted now (when the listener connects). */
    fun setAll(all: List<StatusNotification>) {
        clear()
        // Sorting oldest first lets each add push the next newer notification to the front, so
        // every app's list ends up newest first.
        all.sortedBy { it.postTime }.forEach { add(it) }
    }

    fun clear() {
        if (notifications.isEmpty) return
        notifications.clear()
        events.tryEmit(NotificationEvent.Cleared)
        broadcast(Intent("app.BroadcastEvent.TYPE_NOTIFICATION_FULL_REFRESH"))
        broadcast(Intent("app.BroadcastEvent.TYPE_NOTIFICATION_REFRESH"))
    }

    private fun changed(appKey: NotificationKey, event: NotificationEvent) {
        events.tryEmit(event)
        broadcast(Intent("app.BroadcastEvent.TYPE_HAS_NOTIFICATION_REFRESH").putExtra("pkgUserKey", appKey.hashCode()))
        broadcast(Intent("app.BroadcastEvent.TYPE_NOTIFICATION_REFRESH"))
    }

    private fun broadcast(intent: Intent) {
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }
}
