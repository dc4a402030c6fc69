/*
 * Works alongside DragTarget, which DropTargetDragListener checks with a type test. moveView
 * follows the finger, and removeViewFromFolder then close run when the item is dragged out. Both
 * happen only while isDropAccepted returns true.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.view.View

/**
 * A drop target whose items sit in a grid of its own (a folder's popup): items are moved inside
 * it while dragged, and dragging one out takes it out of the folder.
 */
interface GridDropTarget {
    fun moveView(view: View, x: Int, y: Int)

    fun isDropAccepted(): Boolean

    fun removeViewFromFolder(view: View)

    fun onParentRefresh()

    fun close(animate: Boolean)
}
