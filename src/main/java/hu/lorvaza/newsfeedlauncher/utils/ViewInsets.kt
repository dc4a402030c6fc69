/*
 * Adds the system bar insets to a view's bottom and start padding. The start side follows the
 * current layout direction, and the base values are captured at call time. The insets are passed
 * on unconsumed.
 */
package hu.lorvaza.newsfeedlauncher.utils

import android.view.View
import androidx.core.view.WindowInsetsCompat

/**
 * Adds the system bar insets to the view's padding on the sides whose flag is set, on top of the
 * padding the view had when this was called. The insets are passed on unconsumed.
 */
fun View.applyFlags(paddingBottom: Boolean, paddingStart: Boolean) {
    val initialBottom = this.paddingBottom
    val initialStart = this.paddingStart
    setOnApplyWindowInsetsListener { view, insets ->
        val bars = WindowInsetsCompat.toWindowInsetsCompat(insets, view)
            .getInsets(WindowInsetsCompat.Type.systemBars())
        // In RTL the start side is the right edge, so a 48 px right inset pads the start of an RTL
        // view.
        val startInset = if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) bars.right else bars.left
        // Sides whose flag is off keep whatever padding they have at dispatch time.
        view.setPaddingRelative(
            if (paddingStart) initialStart + startInset else view.paddingStart,
            view.paddingTop,
            view.paddingEnd,
            if (paddingBottom) initialBottom + bars.bottom else view.paddingBottom
        )
        insets
    }
    requestApplyInsets()
}
