/*
 * Lets another object decide, event by event, whether this frame takes a touch gesture away from
 * its children.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A FrameLayout whose touch interception can be decided from outside: when the delegate says so,
 * the event is taken from the children.
 */
class InterceptableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var delegate: InterceptDelegate? = null

    interface InterceptDelegate {
        fun shouldIntercept(ev: MotionEvent): Boolean
    }

    /**
     * Without a delegate the FrameLayout default applies; once the delegate returns true, the
     * child gets ACTION_CANCEL and the rest of the gesture goes to this layout's onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        delegate?.shouldIntercept(ev) ?: super.onInterceptTouchEvent(ev)
}
