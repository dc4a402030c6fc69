/*
 * The call arrives on the task's thread, so UI updates must be moved to the main thread.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed

/**
 * Receives the result of a feed check (FeedCheckTask), on the task's thread: 0 when the URL gives a
 * readable RSS or Atom feed, or a negative error code (see FeedCheckTask).
 */
interface FeedCheckCallback {
    fun onFeedCheckResult(errorCode: Int)
}
