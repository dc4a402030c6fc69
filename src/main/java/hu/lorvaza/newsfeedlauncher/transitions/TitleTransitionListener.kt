/*
 * Ties the opacity of two title views to a MotionLayout's progress and snaps them fully on or off
 * when the transition settles. Either view may be null and is then skipped.
 */
package hu.lorvaza.newsfeedlauncher.transitions

import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout

/**
 * Cross-fades a collapsing header's titles as its MotionLayout moves: the large title shows at the
 * start (expanded), the small one at the end (collapsed).
 */
class TitleTransitionListener(
    private val titleLarge: View?,
    private val titleSmall: View?
) : MotionLayout.TransitionListener {

    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {}

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
        // At progress 0.3 the large title is 70% opaque and the small one 30%; the two always sum
        // to 1.
        titleLarge?.alpha = 1f - progress
        titleSmall?.alpha = progress
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        // Any state other than the layout's end state, including a null layout, counts as
        // expanded.
        val collapsed = motionLayout != null && currentId == motionLayout.endState
        titleLarge?.alpha = if (collapsed) 0f else 1f
        titleSmall?.alpha = if (collapsed) 1f else 0f
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}
}
