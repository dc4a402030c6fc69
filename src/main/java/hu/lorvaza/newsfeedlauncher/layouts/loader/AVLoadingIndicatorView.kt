/*
 * Wraps the platform ProgressBar as a spinner. show and hide only switch visibility, and GONE
 * takes no layout space. release hides it and also clears any view animation on it.
 */
package hu.lorvaza.newsfeedlauncher.layouts.loader

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

/**
 * The loading spinner of the image browser: an indeterminate progress wheel that show() and hide()
 * switch on and off; release() stops it for good when the screen goes away.
 */
class AVLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        // Set in init so the bar always spins instead of showing a level.
        isIndeterminate = true
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    fun release() {
        hide()
        clearAnimation()
    }
}
