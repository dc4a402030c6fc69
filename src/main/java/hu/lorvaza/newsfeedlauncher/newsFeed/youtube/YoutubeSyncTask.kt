/*
 * Fetches the recent uploads of each enabled YouTube feed and stores the new ones. sync reads the
 * saved account name, builds a credential with exponential back-off and a client through
 * YoutubeViewModel.youtube. For each feed it then finds and saves the uploads playlist once and
 * reads up to MAX_RESULTS items. It maps those items to RSSFeedEntry objects and passes them to
 * FeedSyncTask.storeNewEntries, adding up the counts it returns.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.youtube

import android.content.Context
import android.util.Log
import com.google.api.client.util.ExponentialBackOff
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository
import hu.lorvaza.newsfeedlauncher.newsFeed.FeedSyncTask
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Brings the videos of the subscribed YouTube channels into the news feed: the uploads playlist of
 * each enabled YouTube feed (looked up once and kept in youtube_channel_uploads) becomes entries,
 * those not stored yet are stored. Part of the feed sync; nothing happens without a signed-in
 * account.
 */
object YoutubeSyncTask {
    private const val TAG = "YoutubeSyncTask"
    private const val MAX_RESULTS = 20L

    /** Returns the number of new entries. */
    @JvmStatic
    fun sync(context: Context, repository: FeedRepository): Int {
        val accountName = context.getSharedPreferences("youtube", Context.MODE_PRIVATE)
            .getString("youtubeAccountName", null) ?: return 0
        val credential = AccountCredential.usingOAuth2(context, setOf(YoutubeSetupActivity.scope()))
            .setBackOff(ExponentialBackOff())
            .setSelectedAccountName(accountName)
        val youtube = YoutubeViewModel.youtube(context, credential)
        // One parser per call, shared by all feeds; the pattern takes milliseconds and an offset
        // such as Z or +01:00.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH)
        var count = 0
        for (feed in repository.feedDao().findByType(RSSFeed.TYPE_YOUTUBE_FEED)) {
            // Only an explicit false skips a feed; null counts as enabled.
            if (feed.enabled == false) continue
            try {
                // The feed's url holds the channel id. A channel with no uploads playlist skips
                // the feed without saving it, so the lookup is tried again on the next sync.
                if (feed.youtube_channel_uploads == null) {
                    feed.youtube_channel_uploads = youtube.channels().list(listOf("contentDetails"))
                        .setId(listOf(feed.url)).execute().items?.firstOrNull()
                        ?.contentDetails?.relatedPlaylists?.uploads ?: continue
                    repository.feedDao().update(feed)
                }
                val entries = youtube.playlistItems().list(listOf("snippet", "contentDetails"))
                    .setPlaylistId(feed.youtube_channel_uploads).setMaxResults(MAX_RESULTS).execute()
                    .items.orEmpty().map { RSSFeedEntry(it, feed, dateFormat) }
                count += FeedSyncTask.storeNewEntries(repository, feed, entries)
            } catch (e: IOException) {
                Log.e(TAG, "Syncing " + feed.title + " failed", e)
            }
        }
        return count
    }
}
