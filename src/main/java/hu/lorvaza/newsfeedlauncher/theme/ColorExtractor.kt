package hu.lorvaza.newsfeedlauncher.theme

import android.app.WallpaperManager
import android.content.Context
import android.os.Build
import android.util.SparseIntArray
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import hu.lorvaza.newsfeedlauncher.R

/**
 * Extracts the colours a popup takes from the system: from Android 12 the system palette's
 * accent (android.R.color.system_accent2_500), before it the wallpaper's primary colour as
 * R.color.contextMenuColor, with the alpha of that resource. The listener gets them when set.
 */
class ColorExtractor(context: Context) {
    private val appContext = context.applicationContext
    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
        listener?.onColorsChanged(extractColors())
    }

    fun extractColors(): SparseIntArray {
        val colors = SparseIntArray()
        if (Build.VERSION.SDK_INT >= 31) {
            colors.put(android.R.color.system_accent2_500, ContextCompat.getColor(appContext, android.R.color.system_accent2_500))
        } else if (Build.VERSION.SDK_INT >= 27) {
            val primary = wallpaperPrimaryColor()
            if (primary != null) {
                val alpha = ContextCompat.getColor(appContext, R.color.contextMenuColor) ushr 24
                colors.put(R.color.contextMenuColor, ColorUtils.setAlphaComponent(primary, alpha))
            }
        }
        return colors
    }

    /** Null without a wallpaper manager or colours (live wallpaper, test host). */
    private fun wallpaperPrimaryColor(): Int? = try {
        WallpaperManager.getInstance(appContext).getWallpaperColors(WallpaperManager.FLAG_SYSTEM)?.primaryColor?.toArgb()
    } catch (e: LinkageError) {
        null
    }

    interface Listener {
        fun onColorsChanged(colors: SparseIntArray?)
    }
}
