/*
 * Maps the RecyclerView's scroll offset to the menu bar's line alpha on every scroll.
 */
package hu.lorvaza.newsfeedlauncher.listeners

import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.layouts.AllAppsMenuBar

/**
 * Fades in the menu bar's bottom line as the list scrolls away from its top: hidden at the top,
 * full after the list has scrolled by the menu bar's height.
 */
class MenuBarScrollListener(private val menuBar: AllAppsMenuBar) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val offset = recyclerView.computeVerticalScrollOffset()
        val height = menuBar.height
        // Example: offset 50 with height 100 gives 0.5. Before the bar is laid out (height 0), any
        // offset gives 1 and none gives 0.
        menuBar.setLineAlpha(if (height > 0) offset.toFloat() / height else if (offset > 0) 1f else 0f)
    }
}
