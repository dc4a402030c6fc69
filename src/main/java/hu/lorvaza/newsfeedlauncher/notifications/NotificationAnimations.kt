/*
 * Ties an animator's start and cancel to whether a view is attached to the window.
 */
package hu.lorvaza.newsfeedlauncher.notifications

import android.animation.Animator
import android.view.View

/**
 * Runs an animation of a view that is about to be added to the screen: it starts once the view is
 * attached to the window, and is cancelled if the view is detached before it ends.
 */
object NotificationAnimations {
    @JvmStatic
    fun attach(animator: Animator, view: View) {
        // The listener fires only for attaches that happen after this call, so attach must run
        // before the view is added.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                animator.start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Removed first so that a later re-attach does not restart the animation.
                v.removeOnAttachStateChangeListener(this)
                animator.cancel()
            }
        })
    }
}
