/*
 * Click listener that passes the view to its action, with HapticUtils' tick first unless that is
 * turned off.
 */
package hu.lorvaza.newsfeedlauncher.utils

import android.view.View

/** A click listener that runs [action], with a haptic tick first when [hapticFeedback] is set. */
class ViewClickListener(
    private val hapticFeedback: Boolean = true,
    private val action: (View) -> Unit
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (hapticFeedback) HapticUtils.performFeedback(view)
        action(view)
    }
}
