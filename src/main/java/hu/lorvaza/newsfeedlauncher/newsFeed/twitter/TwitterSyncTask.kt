/*
 * execute hands the task to TaskRunner. run initialises the Twitter manager and calls sync, and in
 * every case, a thrown exception included, clears the setup activity's syncing flag and broadcasts
 * ACTION_SYNC_FINISHED. sync is static so the feed sync can call it without a task; it walks the
 * stored Twitter feeds one at a time.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.twitter

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository
import hu.lorvaza.newsfeedlauncher.newsFeed.BaseSetupActivity
import hu.lorvaza.newsfeedlauncher.newsFeed.FeedSyncTask
import hu.lorvaza.twitter.TwitterClient
import hu.lorvaza.twitter.TwitterException
import hu.lorvaza.twitter.TwitterManager
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Brings the tweets of the subscribed Twitter accounts into the news feed: each enabled Twitter
 * feed's timeline becomes entries, those not stored yet are stored. Started from the setup screen,
 * whose syncing state it ends, and from the feed sync.
 */
class TwitterSyncTask(
    context: Context,
    private val feedRepository: FeedRepository,
    private val twitterManager: TwitterManager
) : Runnable {
    /**
     * Held weakly so a running task does not keep a closed activity alive. A context that is not a
     * BaseSetupActivity gives an empty reference, and then no flag is updated.
     */
    private val activityRef = WeakReference(context as? BaseSetupActivity)
    private val appContext = context.applicationContext

    fun execute() {
        TaskRunner.execute(this)
    }

    override fun run() {
        try {
            sync(twitterManager.init(appContext), feedRepository)
        } finally {
            activityRef.get()?.setSyncing(false)
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(Intent(FeedSyncTask.ACTION_SYNC_FINISHED))
        }
    }

    companion object {
        private const val TIMELINE_COUNT = 20

        /** Syncs every Twitter feed of the signed-in account; returns the number of new entries. */
        @JvmStatic
        fun sync(twitterManager: TwitterManager, feedRepository: FeedRepository): Int {
            // Without an active account nothing is fetched and 0 is returned.
            val account = twitterManager.getAccountManager().getActiveAccount() ?: return 0
            val client = TwitterClient(account)
            // Locale.ENGLISH keeps month and day names parsable under any device locale. A new
            // formatter is made per call because SimpleDateFormat is not thread-safe.
            val dateFormat = SimpleDateFormat(TwitterClient.DATE_FORMAT, Locale.ENGLISH)
            var count = 0
            for (feed in feedRepository.feedDao().findByType(RSSFeed.TYPE_TWITTER_FEED)) {
                // A null enabled flag counts as enabled; only false skips the feed.
                if (feed.enabled == false) continue
                try {
                    val entries = client.fetchTimeline(feed.url, TIMELINE_COUNT).execute()
                        .map { RSSFeedEntry(it, feed, dateFormat) }
                    // storeNewEntries returns how many entries were new, so the total counts only
                    // entries not stored before.
                    count += FeedSyncTask.storeNewEntries(feedRepository, feed, entries)
                } catch (e: TwitterException) {
                    // A failure on one feed is logged, and the loop moves on to the next feed.
                    e.printStackTrace()
                }
            }
            return count
        }
    }
}
