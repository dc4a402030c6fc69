/*
 * Builds a scale-in from the drop rect's width to the icon's full size, lasting 200 ms. The caller
 * starts the animator.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View

/**
 * The animation of an icon that arrives in a grid: it grows from the size of [from] (where it
 * was dropped) to its own size.
 */
object IconAnimations {
    private const val DURATION = 200L

    @JvmStatic
    fun create(icon: AppIcon, from: Rect): Animator {
        // Before layout the icon has no size yet; its icon size stands in for it.
        val width = if (icon.width > 0) icon.width else icon.iconSize
        // For example, a 48 px wide rect and a 96 px icon give 0.5. A rect wider than the icon is
        // capped at 1, so the icon never shrinks into place. Both axes use this width ratio.
        val scale = (from.width().toFloat() / width).coerceIn(0f, 1f)
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(icon, View.SCALE_X, scale, 1f),
                ObjectAnimator.ofFloat(icon, View.SCALE_Y, scale, 1f),
            )
            duration = DURATION
        }
    }
}
