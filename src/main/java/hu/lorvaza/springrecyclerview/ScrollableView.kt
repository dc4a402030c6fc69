/*
 * Lets a scrolling view report each new scroll offset, along with the previous one, to a single
 * nullable listener.
 */
package hu.lorvaza.springrecyclerview

/** A view that reports its scroll position to an [OnScrollListener]. */
interface ScrollableView {
    fun setOnScrollListener(listener: OnScrollListener?)

    interface OnScrollListener {
        fun onScroll(scrollView: ScrollableView, scrollX: Int, scrollY: Int, oldX: Int, oldY: Int)
    }
}
