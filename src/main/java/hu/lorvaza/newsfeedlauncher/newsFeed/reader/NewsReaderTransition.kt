/*
 * Combines bounds, clip-bounds, transform and alpha transitions into one set that runs them all at
 * once on a fast-out-slow-in curve. It lasts 300 ms for small items and 250 ms for big-picture
 * ones. ShowAlpha records the view's alpha at the start and 1 at the end, then animates between
 * the two.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.reader

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.transition.ChangeBounds
import android.transition.ChangeClipBounds
import android.transition.ChangeTransform
import android.transition.Transition
import android.transition.TransitionSet
import android.transition.TransitionValues
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

/**
 * The shared-element transition between a news card and the reader: the card grows into the
 * reader (or shrinks back on return) and the reader's root, hidden when the transition starts,
 * fades in. The big-picture layout keeps its picture's place, so it moves a little faster.
 */
class NewsReaderTransition(
    activity: Activity,
    showComments: Boolean,
    isNotBigPic: Boolean,
    isReturn: Boolean
) : TransitionSet() {

    init {
        ordering = ORDERING_TOGETHER
        addTransition(ChangeBounds())
        addTransition(ChangeClipBounds())
        addTransition(ChangeTransform())
        addTransition(ShowAlpha(isReturn))
        duration = if (isNotBigPic) 300L else 250L
        interpolator = AnimationUtils.loadInterpolator(activity, android.R.interpolator.fast_out_slow_in)
    }

    /** Fades the shared element to full opacity; on return it stays opaque. */
    private class ShowAlpha(private val isReturn: Boolean) : Transition() {

        override fun captureStartValues(transitionValues: TransitionValues) {
            // A view entering at alpha 0 animates from 0 to 1, while forcing 1 on return turns the
            // animator into a run from 1 to 1.
            transitionValues.values[PROP_ALPHA] = if (isReturn) 1f else transitionValues.view.alpha
        }

        override fun captureEndValues(transitionValues: TransitionValues) {
            transitionValues.values[PROP_ALPHA] = 1f
        }

        override fun createAnimator(
            sceneRoot: ViewGroup,
            startValues: TransitionValues?,
            endValues: TransitionValues?
        ): Animator? {
            // Views present in only one of the two scenes get no animator.
            if (startValues == null || endValues == null) {
                return null
            }
            val view: View = endValues.view
            val start = startValues.values[PROP_ALPHA] as Float
            // Setting the start alpha before the animator runs keeps the view from showing its end
            // value in the first frame.
            view.alpha = start
            return ObjectAnimator.ofFloat(view, View.ALPHA, start, 1f)
        }

        companion object {
            private const val PROP_ALPHA = "newsreader:alpha"
        }
    }
}
