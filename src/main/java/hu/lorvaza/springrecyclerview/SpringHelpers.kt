/*
 * Connects the edge-effect hooks of RecyclerView and NestedScrollView to a SpringEffectController.
 * EdgeSpringFactory hands RecyclerView the controller's spring effects, which draw nothing, so
 * such an edge moves its content without any glow. PairedEdgeEffect lets one edge do both: it
 * sends each pull, release and fling to a visible glow and to a spring effect, and counts the pair
 * as done only when both are.
 */
package hu.lorvaza.springrecyclerview

import android.content.Context
import android.graphics.Canvas
import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.springrecyclerview.effects.SpringEffectController

object SpringHelpers {
    /** Gives a RecyclerView edge effects that shift its content with [springManager]'s springs. */
    class EdgeSpringFactory(private val springManager: SpringEffectController) : RecyclerView.EdgeEffectFactory() {
        /**
         * [view] goes unused: the effect shifts the controller's own view, so this factory suits
         * only the RecyclerView that the controller was built for.
         */
        override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect =
            create(springManager, direction)

        companion object {
            /** [direction] is one of RecyclerView.EdgeEffectFactory's DIRECTION_ constants. */
            @JvmStatic
            fun create(springManager: SpringEffectController, direction: Int): EdgeEffect =
                springManager.createEdgeEffect(direction)
        }
    }

    /** Draws [glow] and passes every pull, release and fling to both [glow] and [spring]. */
    class PairedEdgeEffect(
        context: Context,
        private val glow: EdgeEffect,
        private val spring: EdgeEffect
    ) : EdgeEffect(context) {
        override fun setSize(width: Int, height: Int) = glow.setSize(width, height)

        override fun getMaxHeight(): Int = glow.maxHeight

        override fun onPull(deltaDistance: Float, displacement: Float) {
            glow.onPull(deltaDistance, displacement)
            spring.onPull(deltaDistance, displacement)
        }

        override fun onRelease() {
            glow.onRelease()
            spring.onRelease()
        }

        override fun onAbsorb(velocity: Int) {
            glow.onAbsorb(velocity)
            spring.onAbsorb(velocity)
        }

        override fun isFinished(): Boolean = glow.isFinished && spring.isFinished

        override fun draw(canvas: Canvas): Boolean = glow.draw(canvas)
    }
}
