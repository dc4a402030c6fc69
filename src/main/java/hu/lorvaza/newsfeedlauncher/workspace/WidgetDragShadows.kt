/*
 * Builds drag shadows for widgets. The builder keeps the view's default size and drawing but
 * replaces the touch point, which the platform otherwise sets to the shadow's centre. This keeps
 * the shadow under the finger at the spot where the preview was grabbed.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.graphics.Point
import android.view.View

/**
 * The shadows of widget drags.
 */
object WidgetDragShadows {

    /** Draws the touched widget preview as the shadow, held at the touch point ([touchX], [touchY]). */
    class WidgetDragStartAction(view: View, private val touchX: Int, private val touchY: Int) :
        View.DragShadowBuilder(view) {

        override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint)
            outShadowTouchPoint.set(touchX, touchY)
        }
    }
}
