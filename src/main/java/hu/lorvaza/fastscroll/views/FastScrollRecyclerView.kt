/*
 * Draws a draggable scroll thumb over a RecyclerView and turns drags on it into jumps to adapter
 * positions. Scrolling shows the thumb through showThumb, which schedules the shared hideThumb
 * runnable; a drag holds the thumb visible, and releasing schedules the hide again.
 * onInterceptTouchEvent claims a down on the thumb, so the rest of the gesture reaches
 * onTouchEvent, which maps the finger's height to a fraction of the list. The thumb position is
 * recomputed from the scroll offset on every draw, and a SectionedAdapter adds a pop-up during
 * drags.
 */
package hu.lorvaza.fastscroll.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView with a fast-scroll thumb on its end edge: dragging the thumb jumps through the
 * list. The thumb shows while the list scrolls and, with auto-hide on, hides again when it stops.
 */
open class FastScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    open var fastScrollEnabled: Boolean = true
        set(value) {
            field = value
            // Ending a drag here hands the following touch events back to the RecyclerView, since
            // onTouchEvent only keeps events while dragging is set.
            if (!value) dragging = false
            invalidate()
        }

    private var autoHideEnabled = true
    /**
     * Starts hidden until the first vertical scroll or drag shows it.
     */
    private var thumbVisible = false
    private var dragging = false
    private val thumbWidth = dp(4f)
    private val thumbHeight = dp(48f)
    private val touchWidth = dp(24f)
    private val thumbRect = RectF()
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x99808080.toInt() }
    /**
     * Shared by every show and hide path; each path removes it before posting it again, so at most
     * one hide is pending.
     */
    private val hideThumb = Runnable {
        thumbVisible = false
        invalidate()
    }

    private val popUpPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        textSize = dp(32f)
        textAlign = Paint.Align.CENTER
    }
    private val popUpBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xCC606060.toInt() }

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only vertical movement shows the thumb; a horizontal-only scroll leaves it as it
                // is.
                if (dy != 0) showThumb()
            }
        })
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    fun setAutoHideEnabled(autoHideEnabled: Boolean) {
        this.autoHideEnabled = autoHideEnabled
        removeCallbacks(hideThumb)
        // With auto-hide off the thumb stays shown permanently; with it on, a shown thumb
        // disappears after HIDE_DELAY.
        if (autoHideEnabled) postDelayed(hideThumb, HIDE_DELAY) else thumbVisible = true
        invalidate()
    }

    /** The typeface of the section letter shown beside the thumb while it is dragged. */
    fun setPopUpTypeface(typeface: Typeface) {
        popUpPaint.typeface = typeface
        invalidate()
    }

    /** Forgets a drag in progress after the list was scrolled back to its start. */
    fun onScrollReset() {
        dragging = false
        removeCallbacks(hideThumb)
        if (autoHideEnabled) thumbVisible = false
        invalidate()
    }

    private fun showThumb() {
        thumbVisible = true
        removeCallbacks(hideThumb)
        // No hide is scheduled mid-drag, so the thumb stays under the finger; the ACTION_UP path
        // calls this again to schedule it.
        if (autoHideEnabled && !dragging) postDelayed(hideThumb, HIDE_DELAY)
        invalidate()
    }

    private fun canFastScroll(): Boolean =
        fastScrollEnabled && computeVerticalScrollRange() > computeVerticalScrollExtent()

    private fun updateThumbRect() {
        val range = computeVerticalScrollRange() - computeVerticalScrollExtent()
        val track = height - paddingTop - paddingBottom - thumbHeight
        // Example: a range of 3000 - 1000 = 2000, a 1000px view with no padding and a 48px thumb
        // give a 952px track; at offset 1000 the thumb top is 952 * 1000 / 2000 = 476.
        val top = paddingTop + if (range > 0) track * computeVerticalScrollOffset() / range else 0f
        val right = width - paddingRight.toFloat()
        thumbRect.set(right - thumbWidth, top, right, top + thumbHeight)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (thumbVisible && canFastScroll()) {
            updateThumbRect()
            canvas.drawRoundRect(thumbRect, thumbWidth / 2, thumbWidth / 2, thumbPaint)
            if (dragging) drawPopUp(canvas)
        }
    }

    /** While the thumb is dragged, a sectioned adapter's section of the first shown item. */
    private fun drawPopUp(canvas: Canvas) {
        val sectionedAdapter = adapter as? SectionedAdapter ?: return
        val child = getChildAt(0) ?: return
        val position = getChildAdapterPosition(child)
        if (position == NO_POSITION) return
        val section = sectionedAdapter.getSectionName(position)
        if (section.isEmpty()) return
        val size = dp(64f)
        // The pop-up is 64dp across, sits to the left of the touch strip and is level with the
        // thumb's centre.
        val centerX = thumbRect.left - touchWidth - size / 2
        val centerY = thumbRect.centerY()
        canvas.drawCircle(centerX, centerY, size / 2, popUpBackgroundPaint)
        // Shifting by half of ascent plus descent centres the glyphs vertically on centerY.
        canvas.drawText(section, centerX, centerY - (popUpPaint.ascent() + popUpPaint.descent()) / 2, popUpPaint)
    }

    /** An adapter that names the section of an item, e.g. its first letter. */
    interface SectionedAdapter {
        fun getSectionName(position: Int): String
    }

    private fun isOnThumb(e: MotionEvent): Boolean {
        if (!canFastScroll()) return false
        updateThumbRect()
        // The horizontal test covers the whole touchWidth strip at the end edge, which is wider
        // than the drawn thumb; the vertical test uses only the thumb's span.
        return e.x >= width - paddingRight - touchWidth && e.y >= thumbRect.top && e.y <= thumbRect.bottom
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN && isOnThumb(e)) {
            dragging = true
            showThumb()
            // Claiming the down keeps children from seeing the drag; the same down then reaches
            // onTouchEvent with dragging already set.
            return true
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (!dragging) {
            // Covers a down that reaches this view without having passed through the intercept
            // check.
            if (e.actionMasked == MotionEvent.ACTION_DOWN && isOnThumb(e)) {
                dragging = true
                showThumb()
            } else {
                return super.onTouchEvent(e)
            }
        }
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_DOWN -> scrollToFraction(
                (e.y - paddingTop - thumbHeight / 2) / (height - paddingTop - paddingBottom - thumbHeight)
            )
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                showThumb()
            }
        }
        return true
    }

    private fun scrollToFraction(fraction: Float) {
        val itemCount = adapter?.itemCount ?: 0
        if (itemCount == 0) return
        // Fractions outside 0..1 clamp to the first or last item; 0.5 over 101 items gives
        // position 50.
        val position = (fraction.coerceIn(0f, 1f) * (itemCount - 1)).toInt()
        val layoutManager = layoutManager
        if (layoutManager is LinearLayoutManager) {
            // Offset 0 puts the target item at the top; other layout managers only bring it into
            // view.
            layoutManager.scrollToPositionWithOffset(position, 0)
        } else {
            scrollToPosition(position)
        }
        invalidate()
    }

    companion object {
        private const val HIDE_DELAY = 1500L
    }
}
