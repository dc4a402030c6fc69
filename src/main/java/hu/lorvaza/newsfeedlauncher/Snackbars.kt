/*
 * Small helpers that build and show Material snackbars from a string resource. They make long
 * snackbars that may carry an action, or short plain messages. Each snackbar is shown at once and
 * is not returned to the caller.
 */
package hu.lorvaza.newsfeedlauncher

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a long snackbar with the text under the given view's nearest suitable parent. The
 * optional block sets the snackbar up (e.g. an undo action) before it is shown.
 */
fun showSnackbar(view: View, @StringRes text: Int, setup: ((Snackbar) -> Unit)? = null) {
    val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG)
    setup?.invoke(snackbar)
    snackbar.show()
}

/** Shows a short snackbar with the text, without an action. */
fun showSnackbarMessage(view: View, @StringRes text: Int) {
    Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show()
}

/** The same long snackbar as [showSnackbar], called on the view. */
fun View.showSnackbar(@StringRes text: Int) = showSnackbar(this, text)
