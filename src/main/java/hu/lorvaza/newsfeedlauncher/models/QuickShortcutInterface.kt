/*
 * Gives code holding a shortcut item that shortcut's ShortcutInfo and its icon.
 */
package hu.lorvaza.newsfeedlauncher.models

import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable

/** An item that stands for one app shortcut of LauncherApps (API 25): it starts that shortcut. */
interface QuickShortcutInterface {
    val shortcutInfo: ShortcutInfo

    fun getIconDrawable(): Drawable?
}
