package hu.lorvaza.newsfeedlauncher.workspace

import android.view.View

/**
 * The local state of a drag started by the launcher: the view that represents the dragged item
 * (an [AppIconBase] carrying its app), the view drawn as the shadow, the touch point, and the
 * dragged item's own view when it is moved from a grid (null when it comes from the drawer).
 */
class DragStartCallback(
    val dragView: View,
    val preview: View,
    val x: Float,
    val y: Float,
    val item: Any?,
)
