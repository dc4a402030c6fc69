/*
 * Click listener that runs an action taking no arguments, optionally after a VIRTUAL_KEY haptic
 * tick. The action never receives the view.
 */
package hu.lorvaza.newsfeedlauncher.utils

import android.view.HapticFeedbackConstants
import android.view.View

/** Runs [action] on a click; with [hapticFeedback] the view gives a short vibration first. */
class OnClickActionListener @JvmOverloads constructor(
    private val hapticFeedback: Boolean = false,
    private val action: () -> Unit
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (hapticFeedback) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        action()
    }
}
