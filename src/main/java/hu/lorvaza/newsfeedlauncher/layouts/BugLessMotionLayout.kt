package hu.lorvaza.newsfeedlauncher.layouts

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout

/**
 * A MotionLayout that shows every touch it receives to an outside listener first (for example to
 * hide the keyboard); the listener returning true takes the event from the children.
 */
open class BugLessMotionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr) {

    private var onInterceptTouchListener: View.OnTouchListener? = null

    fun setOnInterceptTouchListener(listener: View.OnTouchListener?) {
        onInterceptTouchListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // A missing listener gives null, and null is not true, so the event falls through. The
        // listener is handed this layout as its view.
        if (onInterceptTouchListener?.onTouch(this, event) == true) return true
        return super.onInterceptTouchEvent(event)
    }
}
