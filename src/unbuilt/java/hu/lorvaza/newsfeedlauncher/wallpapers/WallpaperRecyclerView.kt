/*
 * A RecyclerView that draws a dashed vertical line down its horizontal center, over its items,
 * ending above a bottom margin. Two-finger touches stop any scroll and turn off horizontal
 * scrolling. While two pointers are down, their events go to the WallpaperImageView of the first
 * visible item. Scrolling comes back on the next up or cancel event.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.WindowInsets
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.R

class WallpaperRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

  private val linePath = Path()
  private val linePaint = Paint().apply {
    color = Color.WHITE
    style = Paint.Style.STROKE
    // Dash intervals alternate on and off lengths, so the pattern starts with a zero-length dash.
    pathEffect = DashPathEffect(floatArrayOf(0.0f, 10.0f, 15.0f, 20.0f), 0.0f)
    strokeWidth = context.resources.getDimension(R.dimen.wallpaper_setter_stroke_width)
  }

  /**
   * Read by onMeasure to end the line, and reset in onApplyWindowInsets.
   */
  private var bottomInset = resources.getDimensionPixelSize(R.dimen.wallpaper_setter_bottom_margin)

  private var scrollEnabled = true

  override fun canScrollHorizontally(direction: Int): Boolean {
    return scrollEnabled && super.canScrollHorizontally(direction)
  }

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    // Halts an in-progress fling before the event is dispatched normally.
    if (ev.pointerCount == 2 || !scrollEnabled) {
      stopScroll()
    }
    return super.dispatchTouchEvent(ev)
  }

  override fun draw(canvas: Canvas) {
    super.draw(canvas)
    // Drawn after super.draw so the line appears over the children.
    canvas.drawPath(linePath, linePaint)
  }

  override fun onMeasure(widthSpec: Int, heightSpec: Int) {
    super.onMeasure(widthSpec, heightSpec)

    // Vertical center line, ending above the bottom margin
    val x = measuredWidth / 2.0f
    linePath.reset()
    linePath.moveTo(x, 0.0f)
    // The control point equals the start and the end shares its x, so this draws a straight
    // segment; height 1000 with bottomInset 120 spans y 0 to 880.
    linePath.quadTo(x, 0.0f, x, (measuredHeight - bottomInset).toFloat())
  }

  override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
    if (e.pointerCount == 2) {
      // Stays false until onTouchEvent receives an up or cancel event.
      scrollEnabled = false
      stopScroll()
    }
    return super.onInterceptTouchEvent(e)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(e: MotionEvent): Boolean {
    if (e.pointerCount == 2) {
      val lm = layoutManager as LinearLayoutManager?

      if (lm != null) {
        val resolvedPosition = lm.findFirstVisibleItemPosition()
        // -1 means no item is visible, so nothing is forwarded.
        if (resolvedPosition != -1) {
          findViewHolderForLayoutPosition(resolvedPosition)?.apply {
            (itemView as WallpaperImageView).onTouchEvent(e)
          }
        }
      }
      return false
    } else if (e.action == MotionEvent.ACTION_CANCEL || e.action == MotionEvent.ACTION_UP) {
      if (!scrollEnabled) {
        scrollEnabled = true
        // The event that ends the gesture is not passed to super.
        return false
      }
    } else if (!scrollEnabled) {
      return false
    }

    return super.onTouchEvent(e)
  }

  fun setLineIsDark(isDark: Int) {
    // The parameter is used directly as the ARGB paint color.
    linePaint.color = isDark
    invalidate()
  }

  override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
    // Starts from the base margin each time, so repeated inset dispatches don't add up.
    bottomInset =
        resources.getDimensionPixelSize(R.dimen.wallpaper_setter_bottom_margin) + insets.systemWindowInsetBottom
    invalidate()
    return super.onApplyWindowInsets(insets)
  }
}
