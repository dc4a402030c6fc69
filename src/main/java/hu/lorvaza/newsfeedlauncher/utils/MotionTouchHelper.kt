/*
 * Reports and resets the header's MotionLayout. Any progress above zero counts as open, and
 * closing animates back to the start state and hides the keyboard.
 */
package hu.lorvaza.newsfeedlauncher.utils

import android.app.Activity
import androidx.constraintlayout.motion.widget.MotionLayout
import hu.lorvaza.newsfeedlauncher.AppUtils
import hu.lorvaza.newsfeedlauncher.R

/** The header's MotionLayout (R.id.actionbar_motion_layout) opened to show its search field. */
object MotionTouchHelper {

    @JvmStatic
    fun isOpen(motionLayout: MotionLayout): Boolean = motionLayout.progress > 0f

    /** Back to the start state, with the keyboard hidden. */
    @JvmStatic
    fun close(activity: Activity) {
        // When the activity has no such layout, only the keyboard is hidden.
        activity.findViewById<MotionLayout>(R.id.actionbar_motion_layout)?.transitionToStart()
        AppUtils.hideKeyboard(activity)
    }
}
