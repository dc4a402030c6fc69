/*
 * A shared, stateless click listener that cancels the dialog whose button it is attached to.
 */
package hu.lorvaza.newsfeedlauncher.settings.style

import android.content.DialogInterface

internal object DialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

}
