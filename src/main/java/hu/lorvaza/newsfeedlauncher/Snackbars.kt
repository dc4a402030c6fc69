package hu.lorvaza.newsfeedlauncher

import android.view.ViewGroup
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a snackbar with the message in the given view's window; [setup] adds its action before it
 * is shown.
 */
fun showSnackbar(view: ViewGroup, @StringRes message: Int, setup: (Snackbar) -> Unit) {
    val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
    setup(snackbar)
    snackbar.show()
}

/** Shows a snackbar with the message and no action. */
fun showSnackbarMessage(view: ViewGroup, @StringRes message: Int) {
    Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
}
