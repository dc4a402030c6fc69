package hu.lorvaza.newsfeedlauncher.workspace

import android.content.Context
import android.util.AttributeSet

/**
 * The icon of one app on the desktop, in the dock, in a folder or in the app drawer.
 */
open class AppIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppIconBase(context, attrs) {

    /** Reads the icon from the bound app again, e.g. after an icon pack change. */
    fun refreshIcon() {
        if (hasAppModel) {
            bindModel(appModel)
        }
    }
}
