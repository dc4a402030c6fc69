/*
 * Wraps the app grid in a RelativeLayout that sets the grid's scrolling flag back to true on every
 * touch-down. While locked, it intercepts all touches, so the grid and other children get none,
 * and it paints only its own background.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import hu.lorvaza.newsfeedlauncher.R

class AllApps @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var grid: AllAppsGrid

    override fun onFinishInflate() {
        super.onFinishInflate()
        grid = findViewById(R.id.list)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (!grid.scrolling) {
                grid.scrolling = true
            }
        }
        return locked || super.onInterceptTouchEvent(ev)
    }

    override fun draw(canvas: Canvas) {
        if (locked) {
            background?.apply {
                setBounds(0, 0, width, height)
                draw(canvas)
            }
            return
        }
        super.draw(canvas)
    }


    var locked = false
        set(value) {
            field = value
            // Clears willNotDraw so draw() runs even when this layout would otherwise skip
            // drawing, which lets the locked branch paint the background.
            setWillNotDraw(false)
            invalidate()
        }

}
