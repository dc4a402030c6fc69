/*
 * Linear layout manager that lays out one full view width of extra items beyond each edge, so
 * nearby items are ready before they scroll in.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers.imageSetter

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PreCachingLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {
    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        val width = width
        extraLayoutSpace[0] = width
        extraLayoutSpace[1] = width
    }
}
