/*
 * Builds the drawer rows from the feed table: the map reruns on every change the feed DAO's
 * LiveData emits, and observers get a fresh list each time.
 */
package hu.lorvaza.newsfeedlauncher.drawer

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository

/**
 * The side drawer's items: "all feeds" first, then every feed in the feed database, kept up to
 * date with it.
 */
class DrawerViewModel @JvmOverloads constructor(
    application: Application,
    database: FeedRepository = (application as NewsFeedApplication).feedRepository
) : AndroidViewModel(application) {

    val items: LiveData<List<DrawerItem>> = Transformations.map(database.feedDao().getFeeds()) { feeds ->
        val all = DrawerItem(
            DrawerItem.ALL_FEEDS,
            application.getString(R.string.drawer_all_feeds),
            null,
            chooseIntent(DrawerItem.ALL_FEEDS)
        )
        // Feeds without an id are dropped. A missing title falls back to the feed URL, then to an
        // empty string. Each row gets its own intent carrying its feed id.
        listOf(all) + feeds.filter { it.id != null }.map { feed ->
            DrawerItem(feed.id, feed.title ?: feed.url.orEmpty(), feed.favicon_url, chooseIntent(feed.id))
        }
    }

    private fun chooseIntent(feedId: Long): Intent =
        Intent(DrawerItem.ACTION_CHOOSE).putExtra(DrawerItem.EXTRA_FEED_ID, feedId)

    class Factory(
        private val application: NewsFeedApplication,
        private val database: FeedRepository
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            DrawerViewModel(application, database) as T
    }
}
