/*
 * Turns the top and bottom system-window insets into the view's top and bottom padding, keeps its
 * side padding, and returns the insets unchanged.
 */
package hu.lorvaza.newsfeedlauncher

import android.view.View
import android.view.WindowInsets

internal object InsetsListener : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        val statusBar = insets.systemWindowInsetTop
        val navigationBar = insets.systemWindowInsetBottom
        view.setPadding(view.paddingLeft, statusBar, view.paddingRight, navigationBar)
        return insets
    }

}
