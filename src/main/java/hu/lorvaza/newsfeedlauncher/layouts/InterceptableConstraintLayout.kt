/*
 * Lets outside code decide touch interception through a function. When a delegate is set, its
 * answer replaces the ConstraintLayout's own decision.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A ConstraintLayout whose touch interception can be decided from outside: when the delegate
 * returns true, the event is taken from the children.
 */
open class InterceptableConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var interceptDelegate: ((View, MotionEvent) -> Boolean)? = null

    fun setInterceptDelegate(delegate: ((View, MotionEvent) -> Boolean)?) {
        interceptDelegate = delegate
    }

    /**
     * If a delegate is set, its false answer is final and the ConstraintLayout's own interception
     * is not asked. This differs from a listener that only adds interception. Without a delegate,
     * ConstraintLayout decides.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        interceptDelegate?.invoke(this, ev) ?: super.onInterceptTouchEvent(ev)
}
