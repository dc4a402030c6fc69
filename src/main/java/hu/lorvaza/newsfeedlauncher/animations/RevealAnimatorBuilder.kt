/*
 * Each call of build() returns a fresh 200 ms animator for the caller to start. The animator
 * changes only the view's clip bounds and alpha.
 */
package hu.lorvaza.newsfeedlauncher.animations

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * Reveals a popup out of the icon it belongs to: the view's clip grows from the icon's rect (in
 * the coordinates of the view's parent) to the whole view while it fades in. Reversed, it shrinks
 * back into the icon and fades out, for closing.
 */
class RevealAnimatorBuilder(
    private val iconRect: Rect,
    private val view: View,
    private val isReverse: Boolean
) {
    fun build(): Animator {
        val from = Rect(iconRect)
        // The icon rect is in the parent's coordinates, but the clip is in the view's own, so the
        // rect is shifted by the view's position. An icon at left 300, with the view at left 100,
        // gives a clip starting at 200.
        from.offset(-view.left, -view.top)
        val to = Rect(0, 0, view.width, view.height)
        // One Rect is reused for every frame and set anew on each update.
        val clip = Rect()
        return ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                // progress 0 is the icon, 1 the whole view
                val progress = if (isReverse) 1f - it.animatedFraction else it.animatedFraction
                clip.set(
                    lerp(from.left, to.left, progress),
                    lerp(from.top, to.top, progress),
                    lerp(from.right, to.right, progress),
                    lerp(from.bottom, to.bottom, progress)
                )
                view.clipBounds = clip
                view.alpha = progress
            }
        }
    }

    /**
     * The result is truncated toward zero. From 200 to 0 at progress 0.33: 200 - 66 = 134.
     */
    private fun lerp(start: Int, end: Int, progress: Float): Int = (start + (end - start) * progress).toInt()

    companion object {
        private const val DURATION = 200L
    }
}
