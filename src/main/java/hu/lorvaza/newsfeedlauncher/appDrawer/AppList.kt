/*
 * Wraps the app grid so that, while locked, it paints only its background and keeps all touches
 * from the grid; each new gesture also turns grid touch back on.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import hu.lorvaza.newsfeedlauncher.R

class AppList @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var grid: AppListGrid

    // While locked only the background is drawn and all touches are intercepted.
    var locked: Boolean = false
        set(value) {
            field = value
            // Without this, a ViewGroup may skip draw() and paint only its children, so the locked
            // branch would not run.
            setWillNotDraw(false)
            invalidate()
        }

    override fun draw(canvas: Canvas) {
        if (locked) {
            background?.let { drawable ->
                drawable.setBounds(0, 0, width, height)
                drawable.draw(canvas)
            }
        } else {
            super.draw(canvas)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (!isInEditMode) {
            grid = findViewById(R.id.list)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Every ACTION_DOWN turns grid touch back on, even while locked.
            if (!grid.touchEnabled) {
                grid.touchEnabled = true
            }
        }
        // Returning true while locked sends the whole gesture to this view, so the grid receives
        // none of it.
        return locked || super.onInterceptTouchEvent(ev)
    }
}
