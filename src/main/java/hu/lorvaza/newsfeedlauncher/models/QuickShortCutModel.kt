/*
 * Adapts a LauncherApps shortcut to an AppModel so it can sit in app lists; a missing short label
 * falls back to the app's label. Equality follows AppModel, so it equals models of the same
 * activity and user.
 */
package hu.lorvaza.newsfeedlauncher.models

import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable

/**
 * One shortcut of [app] (LauncherApps, API 25), with its short label and its own icon; it stands
 * for the activity the shortcut belongs to, or the app's when the shortcut names none.
 */
class QuickShortCutModel(
    override val shortcutInfo: ShortcutInfo,
    val app: AppModel,
    icon: Drawable?
) : AppModel(
    (shortcutInfo.shortLabel ?: app.label).toString(),
    shortcutInfo.activity ?: app.componentName,
    shortcutInfo.userHandle,
    icon
), QuickShortcutInterface {
    override fun getIconDrawable(): Drawable? = icon
}
