package hu.lorvaza.newsfeedlauncher.layouts

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lifts a screen's header above the list (elevation) while the list is scrolled away from its top,
 * and lays it flat again at the top.
 */
class HeaderScrollListener(private val header: ViewGroup) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        header.elevation = if (recyclerView.canScrollVertically(-1)) {
            4 * header.resources.displayMetrics.density
        } else {
            0f
        }
    }
}
