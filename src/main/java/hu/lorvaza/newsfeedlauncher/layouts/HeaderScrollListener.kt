/*
 * Attached as a scroll listener to a list, it gives the header an elevation whenever the list is
 * not at its top, and removes it again at the top.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import androidx.recyclerview.widget.RecyclerView

/**
 * Lifts the header above a scrolled list: while the list is scrolled away from its top the header
 * gets an elevation, at the top it lies flat.
 */
class HeaderScrollListener(private val header: android.view.ViewGroup?) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // With no header given, scrolling does nothing.
        val header = header ?: return
        // canScrollVertically(-1) is true while content remains above, meaning the list is
        // scrolled away from its top. The header then gets 4 dp of elevation.
        header.elevation = if (recyclerView.canScrollVertically(-1)) {
            4f * header.resources.displayMetrics.density
        } else {
            0f
        }
    }
}
