/*
 * Recycler view that draws a dashed line down its horizontal center, on top of its items, from the
 * top inset to the bottom margin plus bottom inset. Window insets set those ends, onMeasure builds
 * the path and draw strokes it after the children. A second finger stops scrolling, and horizontal
 * scrolling is off while a child has asked the list not to intercept.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers.imageSetter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.R

class WallpaperRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private val dotPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(0f, 10f, 15f, 20f), 0f)
        strokeWidth = context.resources.getDimension(R.dimen.wallpaper_setter_stroke_width)
    }
    private val bottomMargin: Float = resources.getDimension(R.dimen.wallpaper_setter_bottom_margin)
    /**
     * Only the margin until insets arrive.
     */
    private var bottomInset = bottomMargin
    private var topInset = 0f
    private val dotPath = Path()
    /**
     * Applied to the paint on each set; setLineIsDark reapplies it after a colour change.
     */
    var dotLineAlpha = 255
        set(value) {
            field = value
            dotPaint.alpha = value
            invalidate()
        }
    private var scrollable = true

    override fun draw(c: Canvas) {
        super.draw(c)
        c.drawPath(dotPath, dotPaint)
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val compatInset: WindowInsetsCompat =
            WindowInsetsCompat.toWindowInsetsCompat(insets)
        // System bars and display cutout together decide how far the line stays from each edge.
        val gestureInsets = compatInset.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        bottomInset = bottomMargin + gestureInsets.bottom
        topInset = gestureInsets.top.toFloat()
        invalidate()
        return super.onApplyWindowInsets(insets)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.pointerCount == 2) {
            stopScroll()
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        val m = measuredWidth / 2f
        dotPath.reset()
        dotPath.moveTo(m, topInset)
        // The control point equals the start, so this is a straight vertical line; it uses the
        // insets known at this measure pass.
        dotPath.quadTo(m, topInset, m, measuredHeight - bottomInset)
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        return scrollable && super.canScrollHorizontally(direction)
    }

    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
        // Horizontal scrolling returns only when a child passes false.
        scrollable = !disallowIntercept
    }

    fun setLineIsDark(isDarkLine: Int) {
        // Takes a colour int; setting the colour also replaces the alpha, so the stored alpha is
        // put back.
        if (dotPaint.color != isDarkLine) {
            dotPaint.color = isDarkLine
            dotPaint.alpha = dotLineAlpha
            invalidate()
        }
    }
}
