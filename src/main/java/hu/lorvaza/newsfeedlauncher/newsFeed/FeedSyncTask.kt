/*
 * Runs the news sync on TaskRunner. run claims the process-wide running flag, checks the Wi-Fi
 * rule and listens for the stop broadcast. It then calls, in order, sync for the RSS feeds, the
 * Twitter and YouTube syncs, the history cleanup, ScheduledSync and the weather sync. Its finally
 * block undoes that setup even when a step throws. The progress counters and LiveData live in the
 * companion and are shared by all instances.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.database.dataSource.SyncState
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository
import hu.lorvaza.newsfeedlauncher.newsFeed.errors.HttpAccessDeniedException
import hu.lorvaza.newsfeedlauncher.newsFeed.errors.HttpAccessException
import hu.lorvaza.newsfeedlauncher.newsFeed.reader.NewsReaderViewModel
import hu.lorvaza.newsfeedlauncher.newsFeed.twitter.TwitterSyncTask
import hu.lorvaza.newsfeedlauncher.newsFeed.youtube.YoutubeSyncTask
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.rss.NotValidRSSFeedException
import hu.lorvaza.rss.RedirectFromHttpToHttpsException
import hu.lorvaza.rss.RedirectToOtherDomainException
import hu.lorvaza.twitter.TwitterManager
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One run of the feed sync: fetches every enabled RSS feed over HTTP, parses it and stores the
 * entries that are not stored yet, then the posts of the Twitter and YouTube subscriptions, and drops
 * the entries older than the "sync_history" setting. Only one sync runs at a time; "app.BroadcastEvent.TYPE_FEED_SYNC_STOP"
 * stops a running one after the feed it is fetching. A sync that is not user initiated honours the
 * Wi-Fi-only setting. When it ends it records the sync state with [ScheduledSync] and broadcasts
 * "app.BroadcastEvent.TYPE_FEED_SYNC_FINISHED".
 */
class FeedSyncTask(context: Context, private val userInitiated: Boolean) : Runnable {
    /**
     * Only the application context is kept, so the task holds no activity; it is later cast to
     * NewsFeedApplication, which the app must be.
     */
    private val context: Context = context.applicationContext
    /**
     * Set by the stop broadcast. sync checks it before each feed, so the feed being fetched
     * finishes first.
     */
    private val stopped = AtomicBoolean(false)

    fun execute() {
        TaskRunner.execute(this)
    }

    override fun run() {
        // The flag is in the companion, so a second task started while one runs returns at once,
        // without the finished broadcast.
        if (!running.compareAndSet(false, true)) return
        val application = context as NewsFeedApplication
        val settings = AppSettings.getInstance(context)
        // Scheduled syncs are skipped off Wi-Fi when the setting asks. The flag must be released
        // here because the finally below is not reached.
        if (!userInitiated && settings.syncOnlyOnWifi && !application.networkState.isOnWifi()) {
            running.set(false)
            return
        }
        val stopReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = stopped.set(true)
        }
        val broadcasts = LocalBroadcastManager.getInstance(context)
        // Registered before any work and unregistered in the finally block.
        broadcasts.registerReceiver(stopReceiver, IntentFilter(ACTION_SYNC_STOP))
        // postValue because run executes off the main thread.
        isRunning.postValue(true)
        try {
            // sync returns early with INTERRUPTED when stopped. The steps after it still run, and
            // that state is what ScheduledSync records.
            val state = sync(application.feedRepository, application.httpClient)
            // social: the posts of the signed-in Twitter and YouTube accounts' subscriptions
            TwitterSyncTask.sync(TwitterManager.getInstance().init(context), application.feedRepository)
            YoutubeSyncTask.sync(context, application.feedRepository)
            // News older than the "sync_history" days are not kept.
            settings.syncHistory?.let { days ->
                application.feedRepository.entryDao().deleteOlderThan(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() - days * DAY_MILLIS)))
            }
            // Recorded only when no exception escaped the steps above.
            ScheduledSync.setState(context, state)
            hu.lorvaza.newsfeedlauncher.newsFeed.weather.WeatherSync.sync(context)
        } finally {
            // Runs on success and failure alike: the receiver is removed, the flag freed for the
            // next sync and observers told. ACTION_SYNC_FINISHED is sent last, so its listeners
            // already see the sync as not running.
            broadcasts.unregisterReceiver(stopReceiver)
            running.set(false)
            isRunning.postValue(false)
            broadcasts.sendBroadcast(Intent(ACTION_SYNC_FINISHED))
        }
    }

    /** Fetches and stores every feed; returns the state the sync ends in. */
    fun sync(repository: FeedRepository, client: OkHttpClient): SyncState {
        // A feed whose enabled is null counts as enabled; only an explicit false is skipped.
        val feeds = repository.feedDao().findByType(RSSFeed.TYPE_RSS_FEED).filter { it.enabled != false }
        // Reset on each run. syncedCount counts every feed tried, failed ones included, so
        // syncedCount out of syncTotal is the progress.
        syncTotal = feeds.size
        syncedCount = 0
        var lastError: IOException? = null
        var failed = 0
        for (feed in feeds) {
            // Stop is checked between feeds, never in the middle of a fetch.
            if (stopped.get()) return SyncState(SyncState.INTERRUPTED)
            try {
                val parsed = fetch(client, feed.url)
                // storeNewEntries sets id only on the entries it inserts, so the filter below
                // picks just the new ones.
                storeNewEntries(repository, feed, parsed.entries)
                // A new entry without a picture in its feed takes its article's lead image (og:image).
                parsed.entries.filter { it.id != null && it.picture.isNullOrEmpty() }.forEach { entry ->
                    entry.picture = leadImage(client, entry.url) ?: return@forEach
                    // Reached only when leadImage found a picture; otherwise return@forEach leaves
                    // the stored entry untouched.
                    repository.entryDao().update(entry)
                }
                // Pictures of all parsed entries are handled here, older entries included; files
                // already on disk are not fetched again.
                parsed.entries.forEach { saveThumbnail(client, it.picture) }
            } catch (e: IOException) {
                e.printStackTrace()
                lastError = e
                // Only IOExceptions count as failures; an invalid feed is logged and still counts
                // as synced.
                failed++
            } catch (e: NotValidRSSFeedException) {
                e.printStackTrace()
            }
            syncedCount++
        }
        // ERROR only when every feed failed with an IOException. 3 feeds with 3 network errors
        // give ERROR carrying the last one. 2 errors and 1 invalid feed give SCHEDULED, as does an
        // empty feed list.
        return if (feeds.isNotEmpty() && failed == feeds.size) {
            SyncState(SyncState.ERROR, lastError)
        } else {
            SyncState(SyncState.SCHEDULED)
        }
    }

    /** Keeps the entry's picture in the thumbnail storage, where the reader shows it from. */
    private fun saveThumbnail(client: OkHttpClient, picture: String?) {
        // Missing pictures and ones that are not HTTP(S) addresses are skipped.
        val url = picture?.toHttpUrlOrNull() ?: return
        val file = (context as NewsFeedApplication).thumbnailStorage.thumbnailFile(picture)
        try {
            // An existing file is kept, so each picture is downloaded once; an unsuccessful
            // response writes nothing.
            if (!file.isFile) client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) file.writeBytes(response.body!!.bytes())
            }
        } catch (e: IOException) {
            // Errors are only logged; a missing thumbnail doesn't fail the feed.
            e.printStackTrace()
        }
    }

    /** The lead image of the article page at [url], or null when it has none or cannot be fetched. */
    private fun leadImage(client: OkHttpClient, url: String?): String? {
        val pageUrl = url?.toHttpUrlOrNull() ?: return null
        return try {
            // The whole page is read into a string and handed with its URL to
            // NewsReaderViewModel.leadImageOf; a failed status gives null.
            client.newCall(Request.Builder().url(pageUrl).build()).execute().use { response ->
                if (response.isSuccessful) NewsReaderViewModel.leadImageOf(url, response.body!!.string()) else null
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        /**
         * Local broadcast actions: run listens for STOP and sends FINISHED.
         */
        const val ACTION_SYNC_STOP = "app.BroadcastEvent.TYPE_FEED_SYNC_STOP"
        const val ACTION_SYNC_FINISHED = "app.BroadcastEvent.TYPE_FEED_SYNC_FINISHED"
        /**
         * fetch makes at most MAX_REDIRECTS + 1 = 6 requests.
         */
        private const val MAX_REDIRECTS = 5
        /**
         * One day in milliseconds. With a sync_history of 7, the cutoff is 7 × 86,400,000 =
         * 604,800,000 ms before now, formatted like FeedParser's stored dates. A null setting
         * skips the cleanup.
         */
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

        /**
         * running is what keeps syncs from overlapping; isRunning mirrors it for observers through
         * LiveData.
         */
        private val running = AtomicBoolean(false)
        private val isRunning = MutableLiveData(false)

        /** True while a sync runs. */
        @JvmStatic
        val runningState: LiveData<Boolean> get() = isRunning

        @JvmStatic
        fun isSyncRunning(): Boolean = running.get()

        /** Feeds fetched so far by the running (or last) sync, and how many it fetches in all. */
        @Volatile
        @JvmStatic
        var syncedCount: Int = 0
            /**
             * Written only by sync.
             */
            private set

        @Volatile
        @JvmStatic
        var syncTotal: Int = 0
            private set

        /**
         * Downloads and parses one feed. A feed URL without a scheme is taken as http. Redirects on
         * the same host and scheme are followed; a redirect from http to https or to another host is
         * refused with the rss exceptions, whose message is the new address. 401 and 403 are
         * HttpAccessDeniedException, any other failure status HttpAccessException.
         */
        @JvmStatic
        @Throws(IOException::class, NotValidRSSFeedException::class)
        fun fetch(client: OkHttpClient, feedUrl: String?): FeedParser.ParsedFeed {
            var url = (if (feedUrl != null && !feedUrl.contains("://")) "http://$feedUrl" else feedUrl)
                ?.toHttpUrlOrNull() ?: throw NotValidRSSFeedException()
            // Redirects are handled by hand below, so following is turned off on a derived client;
            // OkHttp's newBuilder keeps the original's other settings.
            val noRedirects = client.newBuilder().followRedirects(false).followSslRedirects(false).build()
            // Each pass is one request. A redirect goes on to the next pass, while a final
            // response returns or throws.
            repeat(MAX_REDIRECTS + 1) {
                noRedirects.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isRedirect) {
                        val location = response.header("Location")
                        // A relative Location is resolved against the current URL; a redirect
                        // without a usable Location is an HttpAccessException.
                        val target = location?.let { url.resolve(it) } ?: throw HttpAccessException()
                        // Host is checked before scheme, so an http-to-https move onto another
                        // host is reported as another domain. A relative move on the same host and
                        // scheme is followed.
                        if (target.host != url.host) throw RedirectToOtherDomainException(target.toString())
                        if (target.scheme != url.scheme) throw RedirectFromHttpToHttpsException(target.toString())
                        url = target
                        // This only ends the current pass; the loop then requests the new url.
                        return@use
                    }
                    if (response.code == 401 || response.code == 403) throw HttpAccessDeniedException()
                    if (!response.isSuccessful) throw HttpAccessException()
                    // Returns from fetch from inside use; parsing reads the body stream fully
                    // before use closes the response.
                    return FeedParser.parse(response.body!!.charStream())
                }
            }
            // Reached after six redirects in a row.
            throw HttpAccessException()
        }

        /**
         * Stores the entries the feed does not have yet: an entry counts as stored when an entry of
         * the feed has its identifier (guid/id) or its link. Returns how many were stored.
         */
        @JvmStatic
        fun storeNewEntries(repository: FeedRepository, feed: RSSFeed, entries: List<RSSFeedEntry>): Int {
            val entryDao = repository.entryDao()
            val known = HashSet<String>()
            // Identifiers and links of stored entries share one set, so a match on either counts.
            for (stored in entryDao.findByFeedId(feed.id)) {
                stored.identifier?.let { known.add(it) }
                stored.url?.let { known.add(it) }
            }
            var count = 0
            for (entry in entries) {
                val keys = listOfNotNull(entry.identifier, entry.url)
                // An entry with neither identifier nor link can't be matched and is skipped.
                // Example: a stored entry has link L, so a parsed entry with a new guid but link L
                // is skipped.
                if (keys.isEmpty() || keys.any { it in known }) continue
                entry.feed_id = feed.id
                // insert's result becomes the entry's id, which sync uses to tell the new entries
                // apart.
                entry.id = entryDao.insert(entry)
                // Adding the keys at once keeps a feed that lists the same item twice from storing
                // it twice.
                known.addAll(keys)
                count++
            }
            return count
        }
    }
}
