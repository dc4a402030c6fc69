/*
 * Validates a feed address before it is added. run calls check on whatever thread runs the task
 * and passes the result code straight to the callback. The parsed title and entries are written to
 * volatile fields before that, so the callback, or any thread after it, reads them through the
 * getters. A failed check leaves both fields at their earlier values.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.rss

import android.content.Context
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository
import hu.lorvaza.newsfeedlauncher.newsFeed.FeedCheckCallback
import hu.lorvaza.newsfeedlauncher.newsFeed.FeedSyncTask
import hu.lorvaza.newsfeedlauncher.newsFeed.errors.HttpAccessDeniedException
import hu.lorvaza.newsfeedlauncher.newsFeed.errors.HttpAccessException
import hu.lorvaza.rss.NotValidRSSFeedException
import hu.lorvaza.rss.RedirectFromHttpToHttpsException
import hu.lorvaza.rss.RedirectToOtherDomainException
import java.io.IOException
import java.net.UnknownHostException

/**
 * Checks that a feed's URL gives an RSS or Atom feed: fetches it as the sync does (FeedSyncTask.fetch,
 * which refuses redirects to https or to another host) and parses it with FeedParser. Afterwards
 * [getFeedTitle] and [getEntries] hold what was read, and the callback gets the result code:
 * 0 read; -1 the server answered with an error status; -2 the server refused access (401/403);
 * -3 not an RSS or Atom document; -4 another network failure; -6 a redirect from http to https;
 * -7 a redirect to another domain; -8 unknown host or no connection.
 * The repository is the store the checked feed is added to afterwards; the check only reads the
 * network.
 */
class FeedCheckTask(
    context: Context,
    private val repository: FeedRepository,
    private val feed: RSSFeed,
    private val callback: FeedCheckCallback
) : Runnable {
    /**
     * check casts this application context to NewsFeedApplication to reach the shared HTTP client,
     * so the app must use that Application class.
     */
    private val context: Context = context.applicationContext

    @Volatile
    private var feedTitle: String? = null

    @Volatile
    private var entries: List<RSSFeedEntry> = emptyList()

    fun getFeedTitle(): String? = feedTitle

    fun getEntries(): List<RSSFeedEntry> = entries

    override fun run() {
        callback.onFeedCheckResult(check())
    }

    private fun check(): Int {
        // Catch order matters: UnknownHostException is an IOException, so it must precede the
        // final clause to give -8 rather than -4. Any exception not caught here leaves run without
        // calling the callback.
        return try {
            val parsed = FeedSyncTask.fetch((context as NewsFeedApplication).httpClient, feed.url)
            // Both fields are set before 0 is returned, so on success the callback finds this
            // check's values.
            feedTitle = parsed.title
            entries = parsed.entries
            0
        } catch (e: NotValidRSSFeedException) {
            -3
        } catch (e: RedirectFromHttpToHttpsException) {
            -6
        } catch (e: RedirectToOtherDomainException) {
            -7
        } catch (e: UnknownHostException) {
            -8
        } catch (e: HttpAccessDeniedException) {
            -2
        } catch (e: HttpAccessException) {
            -1
        } catch (e: IOException) {
            e.printStackTrace()
            -4
        }
    }
}
