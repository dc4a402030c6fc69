/*
 * Ties the alpha of the small action-bar title to the About header's MotionLayout transition,
 * looking the view up on each callback.
 */
package hu.lorvaza.newsfeedlauncher.settings

import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import hu.lorvaza.newsfeedlauncher.R

/**
 * The About screen's header: the small title fades in as the header collapses.
 */
internal class AboutTransitionListener(private val activity: AboutSettingsActivity) : MotionLayout.TransitionListener {

    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {}

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
        // progress runs from 0 at the start state to 1 at the end, so halfway through the
        // transition the title is at alpha 0.5.
        activity.findViewById<View>(R.id.actionBarTitleSmall)?.alpha = progress
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        // At rest the alpha snaps to 1 only on the end state and to 0 anywhere else. A null layout
        // counts as not collapsed.
        val collapsed = motionLayout != null && currentId == motionLayout.endState
        activity.findViewById<View>(R.id.actionBarTitleSmall)?.alpha = if (collapsed) 1f else 0f
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}
}
