/*
 * Sets the header's elevation from the list's scroll position on every scroll callback, so it
 * follows both flings and slow drags.
 */
package hu.lorvaza.newsfeedlauncher.listeners

import android.view.ViewGroup
import android.widget.AbsListView
import hu.lorvaza.newsfeedlauncher.AppUtils

/**
 * Lifts the header above a grid or list (gives it an elevation) while the content is scrolled
 * under it, and lays it flat again at the top.
 */
class HeaderScrollListener2(private val header: ViewGroup) : AbsListView.OnScrollListener {
    /**
     * 4 dp, converted to pixels once when the listener is made.
     */
    private val elevation = AppUtils.dpToPx(header.resources, 4).toFloat()

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) = Unit

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // At the top means the first item is showing and its top isn't above the top padding; an
        // empty list counts as at the top.
        val atTop = firstVisibleItem == 0 &&
            (view.childCount == 0 || view.getChildAt(0).top >= view.paddingTop)
        header.elevation = if (atTop) 0f else elevation
    }
}
