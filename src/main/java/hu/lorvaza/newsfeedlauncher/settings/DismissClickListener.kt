/*
 * Closes the dialog it belongs to when any of its buttons is pressed, whichever button it is.
 */
package hu.lorvaza.newsfeedlauncher.settings

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
