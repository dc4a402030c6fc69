/*
 * Gives pages no-op defaults for the back key and for scrolling to the top, so a page overrides
 * only what it handles. A false result passes the event on.
 */
package hu.lorvaza.newsfeedlauncher.workspace

/**
 * What the home screen asks of its pager pages. By default a page consumes neither the back key
 * nor a scroll to the top.
 */
interface PageCallbacks : BackPressHandler {
    override fun onBackPressed(): Boolean = false

    /** Scrolls the page's content back to its top; true if it did. */
    fun scrollToTopIfNeeded(): Boolean = false
}
