/*
 * Pre-draw task that moves the layout down by its own measured height, one full height below its
 * laid-out place.
 */
package hu.lorvaza.newsfeedlauncher

import android.view.View
import hu.lorvaza.newsfeedlauncher.layouts.InterruptibleFrameLayout

internal class TranslateToBottomRunnable(view: View, private val layout: InterruptibleFrameLayout) :
    Runnable {

    override fun run() {
        layout.translationY = (layout.measuredHeight).toFloat()
    }
}
