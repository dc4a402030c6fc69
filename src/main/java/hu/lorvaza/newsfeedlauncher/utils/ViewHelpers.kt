/*
 * Groups view helpers that the screens share. The inset helpers capture a view's base padding and
 * margins at call time and add the current system bar insets to them on every dispatch, so
 * repeated dispatches never stack. requestInsets asks for a dispatch now or defers it until the
 * view is attached. applySystemBarPadding builds on it: it installs its padding listener and hands
 * the window of the view's activity, if there is one, to setupWindow. It then requests insets. The
 * remaining helpers cover a one-shot pre-draw hook, a theme ripple, a click shorthand and an RTL
 * test.
 */
package hu.lorvaza.newsfeedlauncher.utils

import android.graphics.Rect
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/** Android levels the code branches on. */
object SdkLevel {
    /**
     * A getter, so Build.VERSION is read on every access.
     */
    val isAtLeastTiramisu: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}

/**
 * Runs [onPreDraw] once, just before [view] is next drawn; its result is returned to the
 * ViewTreeObserver (false cancels that frame).
 */
fun addPreDrawListener(view: View, onPreDraw: () -> Boolean) {
    view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // Removed before the callback runs, so the callback fires only once even if it causes
            // another frame.
            view.viewTreeObserver.removeOnPreDrawListener(this)
            // Returning false cancels only this frame. The listener is already gone, so the next
            // frame draws normally.
            return onPreDraw()
        }
    })
}

/**
 * Adds the system bars' insets to the chosen sides, on top of the view's own padding and margins:
 * as padding, or for the top and bottom as margin where [topMargin] / [bottomMargin] say so.
 */
fun View.applyInsets(
    top: Boolean = false,
    bottom: Boolean = false,
    horizontal: Boolean = false,
    topMargin: Boolean = false,
    bottomMargin: Boolean = false
) {
    // Base values are captured now, and every dispatch recomputes from them.
    val basePadding = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
    // Without margin params the base margins are zero, and the margin step below is skipped
    // altogether.
    val baseMargins = (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        Rect(it.leftMargin, it.topMargin, it.rightMargin, it.bottomMargin)
    } ?: Rect()
    setOnApplyWindowInsetsListener { view, insets ->
        @Suppress("DEPRECATION")
        val system = Rect(
            insets.systemWindowInsetLeft, insets.systemWindowInsetTop,
            insets.systemWindowInsetRight, insets.systemWindowInsetBottom
        )
        val left = if (horizontal) system.left else 0
        val right = if (horizontal) system.right else 0
        val topInset = if (top) system.top else 0
        val bottomInset = if (bottom) system.bottom else 0
        // A side sent to margin gets no padding from the inset. With top and topMargin set and a
        // 63 px status bar, the top margin grows by 63 and the top padding stays at its base.
        view.setPadding(
            basePadding.left + left,
            basePadding.top + if (topMargin) 0 else topInset,
            basePadding.right + right,
            basePadding.bottom + if (bottomMargin) 0 else bottomInset
        )
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            if (topMargin || bottomMargin) {
                // Both margins are rewritten whenever either flag is set. A side whose margin flag
                // is off is reset to its base value.
                params.topMargin = baseMargins.top + if (topMargin) topInset else 0
                params.bottomMargin = baseMargins.bottom + if (bottomMargin) bottomInset else 0
                // Reassigning the params makes the view request a new layout.
                view.layoutParams = params
            }
        }
        // Returned unconsumed, so children receive the same insets.
        insets
    }
    requestApplyInsets()
}

/** Gives a clickable view the theme's touch ripple as its foreground. */
fun applyTouchFeedback(view: View) {
    val value = TypedValue()
    // resolveRefs true yields the drawable's resource id. If the theme lacks the attribute, the
    // foreground is left as it was, but the view still becomes clickable.
    if (view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
        view.foreground = view.context.getDrawable(value.resourceId)
    }
    view.isClickable = true
}

/** Runs [action] with the view on each click. */
fun View.setClickAction(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

/** Whether the view is laid out right to left. */
val View.isRtl: Boolean
    get() = layoutDirection == View.LAYOUT_DIRECTION_RTL

/** Asks for the window insets again, now or as soon as the view is attached. */
fun View.requestInsets() {
    // A detached view has no window to dispatch from, so the request waits for attachment.
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removed first so only the first attach triggers a request.
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

/**
 * Pads the view by the system bars on the chosen sides (left, right, bottom), on top of its own
 * padding, so it can draw behind them; [setupWindow] then styles the window of the view's activity.
 */
fun View.applySystemBarPadding(left: Boolean, right: Boolean, bottom: Boolean, setupWindow: (android.view.Window) -> Unit) {
    // Top padding always stays at its base. Only the left, right and bottom sides follow the
    // insets.
    val base = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
    setOnApplyWindowInsetsListener { view, insets ->
        @Suppress("DEPRECATION")
        view.setPadding(
            base.left + if (left) insets.systemWindowInsetLeft else 0,
            base.top,
            base.right + if (right) insets.systemWindowInsetRight else 0,
            base.bottom + if (bottom) insets.systemWindowInsetBottom else 0
        )
        insets
    }
    (ViewUtils.getParentActivity(this))?.window?.let(setupWindow)
    // Runs after the listener is set and the window is styled, so the first dispatch already uses
    // both.
    requestInsets()
}
