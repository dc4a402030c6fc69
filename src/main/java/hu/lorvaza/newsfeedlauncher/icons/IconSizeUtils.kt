/*
 * Derives icon sizes. getIconConfig scales a 48 dp base by the percent setting (default 100), and
 * toPixelSize multiplies by the system display density and truncates. For example, scale 125 gives
 * 60 dp, which at density 2.0 is 120 px.
 */
package hu.lorvaza.newsfeedlauncher.icons

import android.content.Context
import android.content.res.Resources
import hu.lorvaza.newsfeedlauncher.settings.AppSettings

/** The launcher's icon size: 48dp at the icon scale of the settings ("app_setting_icon_scale", percent). */
object IconSizeUtils {

    /** [iconSize] in dp. */
    class IconConfig(val iconSize: Float)

    @JvmStatic
    fun getIconConfig(context: Context): IconConfig =
        IconConfig(48f * AppSettings.getInstance(context).preferences.getInt("app_setting_icon_scale", 100) / 100f)

    @JvmStatic
    fun toPixelSize(size: Float): Int = (size * Resources.getSystem().displayMetrics.density).toInt()
}
