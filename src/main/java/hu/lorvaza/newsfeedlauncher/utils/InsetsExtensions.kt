/*
 * Pads the chosen sides of a view by the system bar insets. Every dispatch recomputes from the
 * padding captured at call time, so repeated dispatches never add up.
 */
package hu.lorvaza.newsfeedlauncher.utils

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the chosen sides of the view by the system bars' insets, on top of the padding it has now.
 * The insets are passed on unconsumed.
 */
fun View.setPaddings(left: Boolean = false, top: Boolean = false, right: Boolean = false, bottom: Boolean = false) {
    // Captured once, before the listener exists. Calling setPaddings a second time would capture
    // padding that already includes an inset.
    val start = intArrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            start[0] + if (left) bars.left else 0,
            start[1] + if (top) bars.top else 0,
            start[2] + if (right) bars.right else 0,
            start[3] + if (bottom) bars.bottom else 0
        )
        insets
    }
    // Triggers a dispatch so the padding is applied now, without waiting for the next change in
    // insets.
    ViewCompat.requestApplyInsets(this)
}
