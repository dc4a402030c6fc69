package hu.lorvaza.newsfeedlauncher

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils

/**
 * Gives an alert dialog the app's look: its buttons take the theme's accent colour.
 */
object DialogStyler {
    @JvmStatic
    fun style(dialog: AlertDialog) {
        val accent = ThemeUtils.resolveColor(dialog.context, R.attr.colorAccent)
        intArrayOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)
            .forEach { dialog.getButton(it)?.setTextColor(accent) }
    }
}
