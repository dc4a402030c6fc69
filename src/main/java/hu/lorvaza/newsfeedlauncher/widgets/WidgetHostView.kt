/*
 * Detects a long press on a widget from the parent's side, because the widget's child views
 * consume the touches themselves. onInterceptTouchEvent records the down point and schedules
 * longPress. Moving beyond the touch slop, lifting the finger or cancelling the gesture
 * unschedules it. Once performLongClick has been handled, interception sends the remaining events
 * of the gesture to onTouchEvent, which swallows them until the gesture ends.
 */
package hu.lorvaza.newsfeedlauncher.widgets

import android.appwidget.AppWidgetHostView
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * A widget on a desktop page. The widget's own views take the taps; a finger held still for the
 * long-press time makes a long click on this view (for the page's widget menu), and the rest of
 * that gesture is kept from the widget.
 */
open class WidgetHostView(context: Context) : AppWidgetHostView(context) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var hasPerformedLongPress = false

    private val longPress = Runnable {
        // Skipped when the view was detached or lost window focus during the wait.
        if (parent != null && hasWindowFocus()) {
            hasPerformedLongPress = performLongClick()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                hasPerformedLongPress = false
                if (isLongClickable) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // The slop keeps small finger jitter from cancelling the press.
                if (Math.abs(ev.x - downX) > touchSlop || Math.abs(ev.y - downY) > touchSlop) {
                    removeCallbacks(longPress)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> removeCallbacks(longPress)
        }
        // Returning true makes ViewGroup send the child an ACTION_CANCEL and route the later
        // events to onTouchEvent.
        return hasPerformedLongPress
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (hasPerformedLongPress) {
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                // Reset at the end of the gesture so the next gesture reaches the widget again.
                hasPerformedLongPress = false
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun cancelLongPress() {
        super.cancelLongPress()
        removeCallbacks(longPress)
    }

    override fun onDetachedFromWindow() {
        // Drops a pending press so no long click fires on a detached view.
        removeCallbacks(longPress)
        super.onDetachedFromWindow()
    }

    /** The widget's own views, the content RemoteViews made in this host view. */
    protected val content: View?
        get() = if (childCount > 0) getChildAt(0) else null
}
