/*
 * The home screen's drawer layout with helpers that act on the start-edge drawer, and a refresh
 * that closes it and redraws every child.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.GravityCompat

/**
 * The home screen's side drawer: its navigation view slides in from the start edge, and a tap
 * outside it closes it.
 */
class DrawerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : androidx.drawerlayout.widget.DrawerLayout(context, attrs, defStyleAttr) {

    /**
     * Closes only the drawer attached to the start edge.
     */
    fun closeDrawer() {
        closeDrawer(GravityCompat.START)
    }

    /**
     * Called after a drawer item has been chosen: the drawer closes, and its views are redrawn with
     * the new selection.
     */
    fun refresh() {
        closeDrawer()
        // Invalidating every direct child makes each one draw again with whatever selection was
        // set before this call.
        for (i in 0 until childCount) {
            getChildAt(i).invalidate()
        }
    }
}
