/*
 * A fast-scroll RecyclerView whose touch handling depends on the public scrolling flag, set
 * directly or through setScrollState.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import hu.lorvaza.fastscroll.views.FastScrollRecyclerView

class AllAppsGrid @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FastScrollRecyclerView(
    context,
    attrs,
    defStyle
) {

    public var scrolling = true

    fun setScrollState(scrolling: Boolean) {
        this.scrolling = scrolling
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // While scrolling is false, the grid neither intercepts nor consumes touches, so gestures
        // pass to other views until AllApps turns the flag back on at the next touch-down.
        return scrolling && super.onInterceptTouchEvent(e)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scrolling && super.onTouchEvent(ev)
    }
}
