/*
 * Reuses the horizontal AppCompatSeekBar by swapping width and height in measuring and sizing. It
 * also rotates the canvas before drawing and maps touches from the y axis itself, so progress, max
 * and listeners behave as in a normal seek bar.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A seek bar standing upright: the minimum at the bottom, the maximum at the top.
 */
class VerticalSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Passes the sizes swapped so the superclass lays its track out along the view's height.
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measured as a horizontal bar with the specs swapped; the line below swaps the measured
        // result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(canvas: Canvas) {
        // After rotating by -90° and shifting by -height, x = 0 of the horizontal drawing lands at
        // the bottom and x = height at the top.
        canvas.rotate(-90f)
        canvas.translate(-height.toFloat(), 0f)
        super.onDraw(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled bar doesn't consume the touch; otherwise every action is consumed, CANCEL
        // included.
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Example: height 200, touch at y 50, max 100 gives fraction 0.75 and progress 75;
                // touches above or below the bar clamp to max or 0.
                val fraction = (height - event.y) / height
                progress = (max * fraction.coerceIn(0f, 1f)).toInt()
                // Re-running the size handling makes the thumb redraw at the new progress.
                onSizeChanged(width, height, 0, 0)
            }
        }
        return true
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        onSizeChanged(width, height, 0, 0)
    }
}
