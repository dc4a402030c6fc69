/*
 * Passes a launcher drag's events to one DragTarget. A drag whose local state is not a
 * DragStartCallback is declined when it starts. For the others, a start and an end reach the
 * target, and hovering queries the target. A drop removes a grid item from its old grid and adds
 * the app at the target's drop cell. When the target is also a GridDropTarget and the dragged view
 * is inside the listening view, that view is moved while hovering and taken out of the folder on
 * exit.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.view.DragEvent
import android.view.View
import hu.lorvaza.newsfeedlauncher.layouts.IconGridLayout

/**
 * Hands the platform's drag events (a drag started by the launcher, carrying a
 * [DragStartCallback]) to a [DragTarget] view: hovering asks it for the item under the finger, a
 * drop adds the dragged app at the target's drop cell. In a [GridDropTarget] (a folder's popup)
 * its own items move under the finger, and dragging one out takes it out of the folder and closes
 * the popup, so that it can be dropped on the desktop below.
 */
class DropTargetDragListener(private val target: DragTarget) : View.OnDragListener {

    override fun onDrag(v: View, event: DragEvent): Boolean {
        // Returning false on ACTION_DRAG_STARTED tells the platform this view wants no further
        // events for the drag.
        val callback = event.localState as? DragStartCallback ?: return false
        // This is null for a drag from the drawer.
        val item = callback.item as? View
        val x = event.x.toInt()
        val y = event.y.toInt()
        when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> target.onDragStarted()
            DragEvent.ACTION_DRAG_LOCATION -> {
                val size = target.getItemSize(callback.dragView)
                target.findChildView(x, y, size.x, size.y)
                // Only the folder's own item is moved, and only while the folder accepts drops.
                if (target is GridDropTarget && isInside(item, v) && target.isDropAccepted()) {
                    target.moveView(item!!, x, y)
                }
            }
            DragEvent.ACTION_DRAG_EXITED -> {
                target.stopPulse()
                if (target is GridDropTarget && isInside(item, v) && target.isDropAccepted()) {
                    target.removeViewFromFolder(item!!)
                    target.close(true)
                }
            }
            DragEvent.ACTION_DROP -> {
                val size = target.getItemSize(callback.dragView)
                // A refused drop returns false, which reports the drop as not handled.
                if (!target.canDrop(item, x, y, size)) return false
                // An item of the target itself was already moved while it was dragged.
                if (isInside(item, v)) return true
                val dragged = callback.dragView as? AppIconBase ?: return false
                // Only a dragged view with a bound app can be dropped.
                if (!dragged.hasAppModel) return false
                (item?.parent as? IconGridLayout)?.removeItem(item)
                val cell = target.getDropCell(x, y, size)
                // The drop is always stored, with no icon rect and no arrival animation.
                target.addApp(dragged.appModel, cell.x, cell.y, size.x, size.y, true, null, null)
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                target.stopPulse()
                target.onDragEnded()
                // This makes the view hidden by prepareForDrag visible again, whether or not the
                // drop succeeded.
                item?.visibility = View.VISIBLE
            }
        }
        // Returning true keeps this view receiving the drag's events.
        return true
    }

    /** Whether [item] is a view inside [parent]. */
    private fun isInside(item: View?, parent: View): Boolean {
        // This walks up the ancestors and returns false for a null item or a view outside
        // [parent].
        var current = item?.parent
        while (current != null) {
            if (current === parent) return true
            current = current.parent
        }
        return false
    }
}
