/*
 * Builds an AppIcon bound to the given app, with its listener attached after binding, and returns
 * it as AppIconBase.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.content.Context
import hu.lorvaza.newsfeedlauncher.models.AppModel

/**
 * Creates the icon view for an app model, wired to its listener.
 */
object AppIconFactory {
    @JvmStatic
    fun create(context: Context, appModel: AppModel, listener: AppIconListener?): AppIconBase =
        AppIcon(context).apply {
            bindModel(appModel)
            this.listener = listener
        }
}
