/*
 * Installs window-insets listeners that add the top or bottom system inset to a view's padding,
 * translation or top margin. Each captures the view's base value when called and adds the current
 * inset to it on every dispatch, so repeated dispatches never stack. Each then requests a dispatch
 * so the result shows at once. applyInsets and applyBackPadding are shorthands over the first two.
 */
package hu.lorvaza.newsfeedlauncher.utils

import android.view.View
import android.view.WindowInsets

/**
 * Adds the system bars' insets to the view's padding on the chosen sides, on top of the padding
 * the view had; [consume] stops the insets from reaching the view's children.
 */
fun View.applyInsetsPadding(top: Boolean, bottom: Boolean, consume: Boolean) {
    val baseTop = paddingTop
    val baseBottom = paddingBottom
    // Left and right padding are read live at dispatch, so changes made to them elsewhere are
    // kept.
    setOnApplyWindowInsetsListener { view, insets: WindowInsets ->
        @Suppress("DEPRECATION")
        view.setPadding(
            view.paddingLeft,
            baseTop + if (top) insets.systemWindowInsetTop else 0,
            view.paddingRight,
            baseBottom + if (bottom) insets.systemWindowInsetBottom else 0
        )
        // A consumed result marks the system window insets as used for the rest of the dispatch
        // down the tree.
        @Suppress("DEPRECATION")
        if (consume) insets.consumeSystemWindowInsets() else insets
    }
    requestApplyInsets()
}

/** Moves the view down by the status bar's inset, keeping its own top margin or position. */
fun View.applyTopInsets() {
    // Uses translation rather than layout: with base translation 0 and a 63 px status bar the view
    // draws 63 px lower, and no relayout happens.
    val baseTranslation = translationY
    setOnApplyWindowInsetsListener { view, insets: WindowInsets ->
        @Suppress("DEPRECATION")
        view.translationY = baseTranslation + insets.systemWindowInsetTop
        insets
    }
    requestApplyInsets()
}

/** Adds the status bar's inset to the view's top margin, on top of the margin it had. */
fun applyTopInsetMargin(view: View) {
    // The cast throws if the parent gave non-margin layout params. The same params object is
    // reassigned below so that a new layout is requested.
    val params = view.layoutParams as android.view.ViewGroup.MarginLayoutParams
    val baseMargin = params.topMargin
    view.setOnApplyWindowInsetsListener { v, insets: WindowInsets ->
        @Suppress("DEPRECATION")
        params.topMargin = baseMargin + insets.systemWindowInsetTop
        v.layoutParams = params
        insets
    }
    view.requestApplyInsets()
}
/**
 * Pads a screen by the navigation bar at its bottom when [verticalNavigation] (the bar lies below
 * the content); [consume] stops the insets from reaching the children.
 */
fun View.applyInsets(verticalNavigation: Boolean, consume: Boolean) =
    applyInsetsPadding(top = false, bottom = verticalNavigation, consume = consume)

/** Moves a header's back button below the status bar. */
fun View.applyBackPadding() = applyTopInsets()
