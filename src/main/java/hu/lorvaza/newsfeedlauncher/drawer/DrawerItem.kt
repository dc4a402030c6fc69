/*
 * Holds one drawer row, plus the constants shared by the drawer and the news page: the ALL_FEEDS
 * sentinel id, and the action and extra of the broadcast that carries the chosen feed.
 */
package hu.lorvaza.newsfeedlauncher.drawer

import android.content.Intent

/**
 * One row of the side drawer: every feed, or one feed with its favicon. Choosing it stores [data]
 * as the drawer selection and broadcasts [intent].
 */
class DrawerItem(
    /** The feed id, or [ALL_FEEDS]. */
    val data: Long,
    val title: String,
    /** The favicon URL, loaded through Glide; null for no icon. */
    val iconUrl: String?,
    val intent: Intent?
) {
    companion object {
        const val ALL_FEEDS = -1L

        /** The broadcast that tells the news page which feed was chosen. */
        const val ACTION_CHOOSE = "app.BroadcastEvent.TYPE_FEED_LIST_CHOOSE"

        /** The chosen feed id in [ACTION_CHOOSE], [ALL_FEEDS] for every feed. */
        const val EXTRA_FEED_ID = "feed_id"
    }
}
