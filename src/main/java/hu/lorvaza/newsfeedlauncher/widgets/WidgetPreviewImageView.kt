/*
 * Image view that records where the latest touch event landed. On a long press, it passes that
 * point to the delegate's onDragStart.
 */
package hu.lorvaza.newsfeedlauncher.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

class WidgetPreviewImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val lastTouch = FloatArray(2)
    var dragDelegate: DragDelegate? = null

    init {
        isLongClickable = true
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every event is recorded, including the one in progress when the long press fires. The
        // coordinates are relative to this view.
        lastTouch[0] = ev.x
        lastTouch[1] = ev.y
        return super.dispatchTouchEvent(ev)
    }

    override fun performLongClick(): Boolean {
        dragDelegate?.onDragStart(this, lastTouch[0], lastTouch[1])
        // Reports the long click as handled even when no delegate is set.
        return true
    }

    interface DragDelegate {

        fun onDragStart(view: WidgetPreviewImageView, downX: Float, downY: Float)

    }
}
