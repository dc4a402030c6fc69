/*
 * Serves the feed list from one query held in memory. The first load runs the query and takes
 * snapshots of the header counts and the sync state, and later loads slice the same list. After a
 * change, Factory makes a new data source, which reads the settings and the sync state again.
 */
package hu.lorvaza.newsfeedlauncher.database.dataSource

import androidx.paging.DataSource
import androidx.paging.PositionalDataSource
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository
import hu.lorvaza.newsfeedlauncher.newsFeed.FeedSyncTask
import hu.lorvaza.newsfeedlauncher.newsFeed.ScheduledSync
import hu.lorvaza.newsfeedlauncher.settings.AppSettings

/**
 * The news feed's pages: the entries the user has not hidden, newest first, of the feed chosen in
 * the side drawer (every feed for "All feeds") and, with "pictures only", those with a picture,
 * read from RSSDatabase when the list is (re)loaded. It also carries what the list's header shows:
 * the number of feeds of any kind, the sync's progress and its state.
 */
class NewsFeedDataSource(
    private val repository: FeedRepository,
    private val settings: AppSettings,
    private val syncStateProvider: () -> SyncState?
) : PositionalDataSource<RSSFeedEntry>() {

    var feedCount: Int = 0
        private set
    var syncedCount: Int = 0
        private set
    var syncTotal: Int = 0
        private set
    var syncState: SyncState? = null
        private set

    // Read once per data source; the list is reloaded (a new data source) when entries change.
    private val entries: List<RSSFeedEntry> by lazy {
        // feedCount and the sync fields are set only here, so they stay 0 or null until the first
        // load.
        feedCount = repository.feedDao().all.size
        syncedCount = FeedSyncTask.syncedCount
        syncTotal = FeedSyncTask.syncTotal
        syncState = syncStateProvider()
        repository.entryDao().getEntries(settings.drawerItem, settings.showNewsWithPicsOnly)
    }

    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<RSSFeedEntry>) {
        val all = entries
        // The paging helpers clamp the requested start and size to the list, so position + size
        // never passes all.size.
        val position = computeInitialLoadPosition(params, all.size)
        val size = computeInitialLoadSize(params, position, all.size)
        callback.onResult(all.subList(position, position + size), position, all.size)
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<RSSFeedEntry>) {
        val all = entries
        // With 50 entries, a range starting at 40 with size 20 returns entries 40 to 49; a start
        // of 60 gives end 50 and an empty page.
        val end = minOf(params.startPosition + params.loadSize, all.size)
        callback.onResult(if (params.startPosition >= end) emptyList() else all.subList(params.startPosition, end))
    }

    class Factory(private val repository: FeedRepository, private val context: android.content.Context) :
        DataSource.Factory<Int, RSSFeedEntry>() {
        /**
         * Called for each new list; AppSettings is read again, so a changed feed or picture choice
         * takes effect.
         */
        override fun create(): DataSource<Int, RSSFeedEntry> =
            NewsFeedDataSource(repository, AppSettings.getInstance(context)) { ScheduledSync.getState(context) }
    }
}
