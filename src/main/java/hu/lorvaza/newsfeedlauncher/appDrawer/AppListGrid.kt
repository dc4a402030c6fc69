/*
 * Shows an app grid in a fast-scrolling RecyclerView, with spacing between items, a switch that
 * turns touch handling off, and bottom padding that follows the system-bar inset. A scroll to the
 * top is put off while the view is hidden: scrollToTopOrDefer sets scrollPending, and when an
 * InterruptibleAppListSlidingPaneLayout ancestor becomes visible, scrollToTopNow is posted.
 * scrollToTopNow sets layoutPending, and from then on each onLayout reports a zero-delta scroll to
 * the last MenuBarScrollListener added. A pending scroll is saved in SavedState and requested
 * again on restore. Fast scroll shows only when both fastScrollEnabled and shouldDrawFastScroll
 * are true.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import androidx.core.os.ParcelCompat
import androidx.core.os.TraceCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.fastscroll.views.FastScrollRecyclerView
import hu.lorvaza.fonts.Tintable
import hu.lorvaza.fonts.ViewAttributeLoader
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.listeners.MenuBarScrollListener
import hu.lorvaza.newsfeedlauncher.utils.SpacingItemDecoration

@SuppressLint("RestrictedApi")
open class AppListGrid @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FastScrollRecyclerView(context, attrs, defStyleAttr), Tintable {

    /**
     * This field holds the caller's wish; the effective superclass flag is the AND with
     * shouldDrawFastScroll, worked out in updateFastScrollState on every write.
     */
    override var fastScrollEnabled: Boolean = true
        set(value) {
            field = value
            updateFastScrollState()
        }

    /**
     * Set by scrollToTopNow and not cleared anywhere in this class; while it is true, every
     * onLayout notifies layoutListener.
     */
    private var layoutPending: Boolean = false
    private var layoutListener: MenuBarScrollListener? = null
    /**
     * The system-bar bottom inset last added to the padding, kept so it can be subtracted when the
     * inset changes.
     */
    private var bottomInset: Int = 0
    /**
     * When false, both touch handlers return false without calling super, so the grid neither
     * scrolls nor intercepts gestures.
     */
    var touchEnabled: Boolean = true
    private var scrollPending: Boolean = false
    var shouldDrawFastScroll: Boolean = true
        set(value) {
            // The equality guard skips the recompute when the value does not change, unlike the
            // fastScrollEnabled setter, which always recomputes.
            if (field != value) {
                field = value

                updateFastScrollState()
            }
        }

    /**
     * The typeface is applied only to the fast-scroll popup; null falls back to Typeface.DEFAULT.
     */
    override fun setTypeface(typeface: Typeface?) {
        super.setPopUpTypeface(typeface ?: Typeface.DEFAULT)
    }

    init {
        val decoration = SpacingItemDecoration(
            resources.getDimensionPixelSize(R.dimen.all_apps_divider_height)
        )
        this.addItemDecoration(decoration)
        // attrs is null when the view is built from code rather than inflated.
        ViewAttributeLoader.loadAttributes(this, attrs)
    }

    // While hidden, the scroll waits until the sliding pane reports itself visible.
    fun scrollToTopOrDefer() {
        // isShown is false when this view or any ancestor is not visible, or when the view is not
        // attached to a window.
        if (!isShown) {
            scrollPending = true
        } else {
            scrollToTopNow()
        }
    }

    fun scrollToTopNow() {
        // scrollToPosition jumps without a smooth scroll, and endAnimations finishes running item
        // animations at once.
        layoutManager?.scrollToPosition(0)
        itemAnimator?.endAnimations()
        layoutPending = true
    }

    fun updateFastScrollState() {
        // Writes the superclass property directly, so neither overridden setter here runs again.
        // Example: shouldDrawFastScroll false with fastScrollEnabled true turns fast scroll off.
        super.fastScrollEnabled = shouldDrawFastScroll && fastScrollEnabled
    }

    /**
     * Only the last added MenuBarScrollListener is remembered for layout callbacks; other listeners are just
     * passed to super.
     */
    override fun addOnScrollListener(listener: RecyclerView.OnScrollListener) {
        super.addOnScrollListener(listener)
        if (listener is MenuBarScrollListener) {
            layoutListener = listener
        }
    }

    override fun removeOnScrollListener(listener: RecyclerView.OnScrollListener) {
        super.removeOnScrollListener(listener)
        // Removing any other listener leaves the remembered one in place.
        if (listener == layoutListener) {
            layoutListener = null
        }
    }

    override fun dispatchApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets)
        val insetsCompat = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())

        // Only the inset part of the padding is replaced. Example: padding 40 with old inset 0 and
        // new inset 48 becomes 88; a later inset of 24 gives 88 - 48 + 24 = 64.
        if (insetsCompat.bottom != bottomInset) {
            val viewBottom = this.paddingBottom - this.bottomInset + insetsCompat.bottom
            setPadding(paddingLeft, paddingTop, paddingRight, viewBottom)
            this.bottomInset = insetsCompat.bottom
        }
        // The insets go on to super unchanged; the padding change does not consume them.
        return super.dispatchApplyWindowInsets(insets)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // The && short-circuits, so while touch is disabled super never sees the event and its
        // gesture state does not advance.
        return touchEnabled && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return touchEnabled && super.onTouchEvent(event)
    }

    override fun dispatchVisibilityChanged(changedView: View, visibility: Int) {
        // This runs when this view or any ancestor changes visibility; changedView is the view
        // whose visibility changed.
        super.dispatchVisibilityChanged(changedView, visibility)
        if (
            scrollPending &&
            visibility == VISIBLE &&
            changedView is InterruptibleAppListSlidingPaneLayout
        ) {
            // The flag is cleared before posting, so a second visibility change does not post
            // another scroll.
            scrollPending = false
            // The scroll is posted to the next animation frame rather than run inside the visibility dispatch.
            ViewCompat.postOnAnimation(
                this,
                object : Runnable {
                    override fun run() {
                        scrollToTopNow()
                    }
                }
            )
        }
    }

    override fun draw(canvas: Canvas) {
        try {
            // endSection sits in finally, so the trace section is closed even if drawing throws.
            TraceCompat.beginSection("AppListGrid draw")
            super.draw(canvas)
        } finally {
            TraceCompat.endSection()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (layoutPending) {
            // Zero deltas tell the listener that the layout changed without the user scrolling.
            layoutListener?.onScrolled(this, 0, 0)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            // A scroll that was still pending when the state was saved is requested again, and
            // runs at once if the view is shown now.
            if (state.shouldScrollToTop) {
                scrollToTopOrDefer()
            }
            // Super is given the inner RecyclerView state, not this wrapper.
            super.onRestoreInstanceState(state.superState)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        // The cast requires the superclass state to be a RecyclerView.SavedState.
        return SavedState(scrollPending, super.onSaveInstanceState() as RecyclerView.SavedState)
    }

    /**
     * Wraps RecyclerView's state together with the pending-scroll flag; the parcel holds the
     * boolean first, then the inner state.
     */
    class SavedState : Parcelable {
        /**
         * Reads the fields in the order writeToParcel writes them, loading the inner state with
         * RecyclerView's class loader; the !! throws if that state is missing.
         */
        constructor(parcel: Parcel) : this(
            ParcelCompat.readBoolean(parcel),
            parcel.readParcelable<RecyclerView.SavedState>(RecyclerView.SavedState::class.java.classLoader)!!
        )

        constructor(shouldScrollToTop: Boolean, superState: RecyclerView.SavedState) {
            this.shouldScrollToTop = shouldScrollToTop
            this.superState = superState
        }

        val shouldScrollToTop: Boolean

        val superState: RecyclerView.SavedState

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            ParcelCompat.writeBoolean(dest, shouldScrollToTop)
            dest.writeParcelable(superState, superState.describeContents())
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
             * machinery looks for it by name.
             */
            @JvmField
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState> =
                object : Parcelable.ClassLoaderCreator<SavedState> {
                    // The supplied loader is ignored; both overloads build the state the same way.
                    override fun createFromParcel(
                        parcel: Parcel,
                        loader: ClassLoader?
                    ): SavedState {
                        return SavedState(parcel)
                    }

                    override fun createFromParcel(parcel: Parcel): SavedState {
                        return SavedState(parcel)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
