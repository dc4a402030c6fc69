/*
 * Applies a SpringEffectController to a RecyclerView on both axes. The factory makes every edge a
 * spring effect, which draws no glow, and dispatchDraw moves the children by the controller's
 * shift.
 */
package hu.lorvaza.springrecyclerview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.springrecyclerview.effects.SpringEffectController

/** RecyclerView whose content springs back after it is pulled or flung past an edge. */
open class SpringRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    /**
     * No change callback is given: the controller's own invalidate is what redraws the list.
     */
    val springManager = SpringEffectController(this, null)

    init {
        edgeEffectFactory = SpringHelpers.EdgeSpringFactory(springManager)
    }

    /**
     * Example: shifts of (0, -12) from a bottom pull draw the children 12 pixels higher, and the
     * reverse translation restores the canvas.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val shiftX = springManager.translationX
        val shiftY = springManager.translationY
        if (shiftX == 0f && shiftY == 0f) {
            super.dispatchDraw(canvas)
            return
        }
        // Only the children move; the background and the edge effects stay in place.
        canvas.translate(shiftX, shiftY)
        super.dispatchDraw(canvas)
        canvas.translate(-shiftX, -shiftY)
    }
}
