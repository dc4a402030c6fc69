/*
 * Runs the logout on a TaskRunner worker. execute schedules run, which deletes the YouTube feeds
 * and clears the saved account info, then switches to the UI thread to notify YoutubeViewModel.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.youtube

import androidx.lifecycle.ViewModelProvider
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository
import hu.lorvaza.newsfeedlauncher.newsFeed.reader.ThumbnailStorage
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import java.lang.ref.WeakReference

/**
 * Logs the YouTube account out of the app: deletes its feeds with their entries and their stored
 * pictures and the cached profile, then tells the page's view model, which shows the sign-in page.
 */
class YoutubeLogoutTask(
    activity: YoutubeSetupActivity,
    private val feedRepository: FeedRepository,
    private val imageStorage: ThumbnailStorage
) : Runnable {
    /**
     * Held weakly so the background work does not keep a closed activity alive; the application
     * context serves the settings call.
     */
    private val activityRef = WeakReference(activity)
    private val appContext = activity.applicationContext

    fun execute() {
        TaskRunner.execute(this)
    }

    override fun run() {
        for (feed in feedRepository.feedDao().findByType(RSSFeed.TYPE_YOUTUBE_FEED)) {
            // Pictures are found through the feed's entries, so they are deleted before the feed
            // itself. A feed without an id is deleted without this cleanup.
            feed.id?.let { id ->
                feedRepository.entryDao().findByFeedId(id).forEach { entry ->
                    entry.picture?.let { imageStorage.thumbnailFile(it).delete() }
                }
            }
            feedRepository.feedDao().delete(feed)
        }
        AppSettings.getInstance(appContext).saveAccountInfo(null)
        TaskRunner.runOnUiThread {
            activityRef.get()?.let { ViewModelProvider(it).get(YoutubeViewModel::class.java).onLoggedOut() }
        }
    }
}
