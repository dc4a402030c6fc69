/*
 * Adds a fixed gap below every RecyclerView item.
 */
package hu.lorvaza.newsfeedlauncher.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves [spacing] pixels below every item of a list or grid, as a gap between its rows. */
class SpacingItemDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the bottom is set, so the last row gets the gap too and no space is added between
        // columns.
        outRect.set(0, 0, 0, spacing)
    }
}
