/*
 * Each edge effect made here adds pulls straight into the shift of its axis. A release or a fling
 * instead starts that axis's SpringAnimation, whose update listener writes each frame back until
 * the shift settles at 0. The two edges of an axis share one spring and one shift, so the edge
 * that moved the content is also the one that sends it back.
 */
package hu.lorvaza.springrecyclerview.effects

import android.graphics.Canvas
import android.view.View
import android.widget.EdgeEffect
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.recyclerview.widget.RecyclerView.EdgeEffectFactory

/**
 * Shifts a view's content with springs when it is pulled or flung past an edge. The edge effects
 * it creates draw nothing: they turn pulls and flings into [translationX] and [translationY], in
 * pixels, which the view applies when it draws its children. Every change invalidates the view and
 * runs [onChange] when one is given.
 */
class SpringEffectController(private val view: View, private val onChange: Runnable?) {
    @JvmField
    var translationX = 0f

    @JvmField
    var translationY = 0f

    /**
     * There is one spring per axis, shared by its two edges, so a pull at either edge cancels a
     * spring that the other edge started.
     */
    private val springX = createSpring(false)
    private val springY = createSpring(true)

    /** [direction] is one of RecyclerView.EdgeEffectFactory's DIRECTION_ constants. */
    fun createEdgeEffect(direction: Int): EdgeEffect = SpringEdgeEffect(direction)

    /**
     * The FloatValueHolder gives the animation a plain value to drive toward the final position 0.
     */
    private fun createSpring(vertical: Boolean): SpringAnimation =
        SpringAnimation(FloatValueHolder())
            .setSpring(SpringForce(0f).setStiffness(STIFFNESS).setDampingRatio(DAMPING_RATIO))
            .addUpdateListener { _, value, _ -> setShift(vertical, value) }

    private fun getShift(vertical: Boolean): Float = if (vertical) translationY else translationX

    private fun setShift(vertical: Boolean, value: Float) {
        if (vertical) translationY = value else translationX = value
        view.invalidate()
        onChange?.run()
    }

    private inner class SpringEdgeEffect(direction: Int) : EdgeEffect(view.context) {
        private val vertical =
            direction == EdgeEffectFactory.DIRECTION_TOP || direction == EdgeEffectFactory.DIRECTION_BOTTOM

        // A pull at the top or left edge moves the content down or right; at the other edges
        // up or left.
        private val sign =
            if (direction == EdgeEffectFactory.DIRECTION_TOP || direction == EdgeEffectFactory.DIRECTION_LEFT) 1f else -1f

        private val spring = if (vertical) springY else springX

        /**
         * Cancelling first lets the finger catch content that is springing back. Example: with a
         * height of 2000, a deltaDistance of 0.02 at the top adds 0.02 * 2000 * 0.25 = 10 pixels;
         * the same pull at the bottom subtracts 10.
         */
        override fun onPull(deltaDistance: Float, displacement: Float) {
            // deltaDistance is a fraction of the view's size along the pull.
            spring.cancel()
            val size = if (vertical) view.height else view.width
            setShift(vertical, getShift(vertical) + sign * deltaDistance * size * PULL_FACTOR)
        }

        /**
         * Starts only for the edge the content is shifted toward. After a top pull to +10, the
         * bottom effect counts as finished, so only the top effect sends the spring from 10 back
         * to 0.
         */
        override fun onRelease() {
            if (!isFinished && !spring.isRunning) {
                spring.setStartValue(getShift(vertical)).setStartVelocity(0f).start()
            }
        }

        /**
         * Example: a fling of 4000 at the top starts the spring from the present shift at 1200
         * pixels per second downward. The content moves away from the edge, then returns to 0.
         */
        override fun onAbsorb(velocity: Int) {
            spring.setStartValue(getShift(vertical)).setStartVelocity(sign * velocity * FLING_FACTOR).start()
        }

        /** Finished while the content is not shifted away from this edge. */
        override fun isFinished(): Boolean = sign * getShift(vertical) <= 0f

        /**
         * Returning false asks the host for no further frames; redraws come from setShift's
         * invalidate.
         */
        override fun draw(canvas: Canvas): Boolean = false
    }

    private companion object {
        const val STIFFNESS = 850f
        const val DAMPING_RATIO = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY

        /** The content follows a quarter of the finger's travel past the edge. */
        const val PULL_FACTOR = 0.25f

        /** Part of a fling's speed, in pixels per second, that the content takes past the edge. */
        const val FLING_FACTOR = 0.3f
    }
}
