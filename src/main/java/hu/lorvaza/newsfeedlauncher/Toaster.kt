/*
 * Two overloads that create, but do not show, a toast, from either a string resource or text. The
 * caller must call show() on the result.
 */
package hu.lorvaza.newsfeedlauncher

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Toasts shown through the application context, so a toast outlives the screen that asked for it.
 */
object Toaster {
    @JvmStatic
    fun makeText(context: Context, @StringRes text: Int, duration: Int): Toast =
        Toast.makeText(context.applicationContext, text, duration)

    @JvmStatic
    fun makeText(context: Context, text: CharSequence, duration: Int): Toast =
        Toast.makeText(context.applicationContext, text, duration)
}
