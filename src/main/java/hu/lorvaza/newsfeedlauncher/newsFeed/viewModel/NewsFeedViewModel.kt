/*
 * Feeds the news page. The paging factory remembers the last data source it created, so reload can
 * invalidate it; LivePagedListBuilder then builds a fresh source and list. reload has two
 * triggers: the Room count query, observed forever from construction, and the sync-finished
 * broadcast. Any other registered broadcast re-reads the header settings instead, and onCleared
 * undoes both registrations.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.viewModel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import hu.lorvaza.newsfeedlauncher.BroadcastEventReceiver
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.database.dataSource.NewsFeedDataSource
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry
import hu.lorvaza.newsfeedlauncher.newsFeed.FeedSyncTask
import hu.lorvaza.newsfeedlauncher.settings.AppSettings

/**
 * The news page's data: the paged entries (reloaded whenever the entry table changes or a sync
 * ends), their count, the sync indicator and the header's settings.
 */
class NewsFeedViewModel(application: Application) : AndroidViewModel(application),
    BroadcastEventReceiver.BroadcastEventListener {

    data class HeaderState(
        val weatherEnabled: Boolean,
        val titleVisible: Boolean,
        val forecastEnabled: Boolean,
        val headerStyle: String
    )

    /**
     * Property initialisers run in order: settings must exist before mutableHeaderState reads it,
     * and repository before the factory and newsCount use it.
     */
    private val repository = (application as NewsFeedApplication).feedRepository
    private val settings = AppSettings.getInstance(application)
    private val receiver = BroadcastEventReceiver(this)

    /**
     * Written by the factory's create, which the paged list calls off the main thread, and read by
     * reload on the caller's thread, so it is volatile.
     */
    @Volatile
    private var dataSource: DataSource<Int, RSSFeedEntry>? = null
    private var tabletMode = false

    private val factory = object : DataSource.Factory<Int, RSSFeedEntry>() {
        private val inner = NewsFeedDataSource.Factory(repository, application)
        override fun create(): DataSource<Int, RSSFeedEntry> = inner.create().also { dataSource = it }
    }

    /**
     * Pages of 30 with placeholders: the list reports its full size at once, with null items where
     * pages are not loaded yet, so the data source must count its rows.
     */
    val newsItems: LiveData<PagedList<RSSFeedEntry>> = LivePagedListBuilder(
        factory,
        PagedList.Config.Builder().setPageSize(PAGE_SIZE).setEnablePlaceholders(true).build()
    ).build()

    /** True while a feed sync runs. */
    val loadingIndicator: LiveData<Boolean> = FeedSyncTask.runningState

    /** The number of stored entries; Room recomputes it whenever the entry table changes. */
    val newsCount: LiveData<Long> = repository.entryDao().countLiveData

    private val mutableHeaderState = MutableLiveData(readHeaderState())
    val headerState: LiveData<HeaderState> = mutableHeaderState

    // Every change of the entry table (a sync storing entries, a hidden item) reloads the list.
    private val tableObserver = Observer<Long> { reload() }

    init {
        // observeForever must be called on the main thread and delivers the current count at once,
        // so the first value already triggers a reload. Without removeObserver in onCleared, the
        // LiveData would keep holding this model.
        newsCount.observeForever(tableObserver)
        receiver.register(application, arrayOf(FeedSyncTask.ACTION_SYNC_FINISHED, "app.BroadcastEvent.TYPE_SETTING_CHANGED"))
    }

    private fun readHeaderState() = HeaderState(
        settings.weatherEnabled, settings.newsFeedTitleVisible, settings.forecastEnabled, settings.newsFeedHeaderStyle
    )

    fun isSyncRunning(): Boolean = FeedSyncTask.isSyncRunning()

    /** Loads the list again from the database. */
    fun reload() {
        dataSource?.invalidate()
    }

    fun setTabletMode(tablet: Boolean) {
        tabletMode = tablet
    }

    fun isTabletMode(): Boolean = tabletMode

    override fun onBroadcastReceived(intent: Intent) {
        when (intent.action) {
            // Any other action, here the settings change, rebuilds the header state; setting value
            // requires the main thread.
            FeedSyncTask.ACTION_SYNC_FINISHED -> reload()
            else -> mutableHeaderState.value = readHeaderState()
        }
    }

    override fun onCleared() {
        newsCount.removeObserver(tableObserver)
        receiver.unregister(getApplication())
        super.onCleared()
    }

    companion object {
        private const val PAGE_SIZE = 30
    }
}
