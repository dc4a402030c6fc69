package hu.lorvaza.newsfeedlauncher

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.IBinder
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperBitmap

/**
 * The launcher's access to the system wallpaper: whether it is light, the scroll offset that
 * follows the home screen pages, and the wallpaper bitmap for the views that paint it behind
 * themselves. One instance lives in NewsFeedApplication.wallpaperService.
 */
class LauncherWallpaperService(context: Context) {
    private val appContext = context.applicationContext

    /**
     * Null where the device has no wallpaper: no wallpaper feature, or a host whose wallpaper
     * manager cannot load (Robolectric 4.18's shadow needs API 36 classes that SDK 35 lacks).
     * The offsets are then still kept and reported to the listeners.
     */
    private val wallpaperManager: WallpaperManager? by lazy {
        try {
            WallpaperManager.getInstance(appContext)
        } catch (e: LinkageError) {
            null
        }
    }
    private val listeners = LinkedHashSet<WallpaperListener>()
    private val offsetListeners = LinkedHashSet<WallpaperOffsetListener>()
    private var wallpaperBitmap: WallpaperBitmap? = null
    private var changeReceiver: BroadcastReceiver? = null

    /** The last offsets sent to the WallpaperManager, 0..1 on each axis. */
    var xOffset = 0.5f
        private set
    var yOffset = 0.5f
        private set

    /**
     * True when the wallpaper is light enough for dark text and dark status bar icons on it.
     * Unknown wallpaper colours (before API 27, or no colours reported) count as dark.
     */
    val isLightWallpaper: Boolean
        get() {
            if (Build.VERSION.SDK_INT < 27) return false
            val colors = wallpaperManager?.getWallpaperColors(WallpaperManager.FLAG_SYSTEM) ?: return false
            if (Build.VERSION.SDK_INT >= 31) {
                return colors.colorHints and WallpaperColors.HINT_SUPPORTS_DARK_TEXT != 0
            }
            return Color.luminance(colors.primaryColor.toArgb()) > 0.5f
        }

    /**
     * Scrolls the wallpaper with the pager: page plus its scroll offset, spread over the pages.
     * Example: page 1 at offset 0.5 of 3 pages gives x = 1.5 / 2 = 0.75. One page keeps it centred.
     */
    fun updateWallpaperOffset(windowToken: IBinder, page: Int, offset: Float, pageCount: Int) {
        val lastPage = pageCount - 1
        xOffset = if (lastPage > 0) ((page + offset) / lastPage).coerceIn(0f, 1f) else 0.5f
        wallpaperManager?.setWallpaperOffsetSteps(if (lastPage > 0) 1f / lastPage else 1f, 1f)
        wallpaperManager?.setWallpaperOffsets(windowToken, xOffset, yOffset)
        offsetListeners.forEach { it.onOffsetChanged(xOffset, yOffset) }
    }

    /** The listener gets the current wallpaper at once and every new one after. */
    fun addListener(listener: WallpaperListener) {
        if (listeners.isEmpty()) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    wallpaperBitmap = loadWallpaper()
                    listeners.toList().forEach { it.onWallpaperChanged(wallpaperBitmap) }
                }
            }
            @Suppress("DEPRECATION")
            appContext.registerReceiver(receiver, IntentFilter(Intent.ACTION_WALLPAPER_CHANGED))
            changeReceiver = receiver
            wallpaperBitmap = loadWallpaper()
        }
        listeners.add(listener)
        listener.onWallpaperChanged(wallpaperBitmap)
    }

    /** Removing a listener that was never added does nothing. */
    fun removeListener(listener: WallpaperListener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            changeReceiver?.let { appContext.unregisterReceiver(it) }
            changeReceiver = null
            wallpaperBitmap = null
        }
    }

    /** The listener gets the current offsets at once and every change after. */
    fun addOffsetListener(listener: WallpaperOffsetListener) {
        offsetListeners.add(listener)
        listener.onOffsetChanged(xOffset, yOffset)
    }

    fun removeOffsetListener(listener: WallpaperOffsetListener) {
        offsetListeners.remove(listener)
    }

    /**
     * Reading the wallpaper needs storage permission on some versions; without it, or with a
     * live wallpaper, there is no bitmap.
     */
    private fun loadWallpaper(): WallpaperBitmap? = try {
        (wallpaperManager?.peekDrawable() as? BitmapDrawable)?.bitmap?.let { WallpaperBitmap(it) }
    } catch (e: SecurityException) {
        null
    }

    interface WallpaperListener {
        fun onWallpaperChanged(wallpaperBitmap: WallpaperBitmap?)
    }

    interface WallpaperOffsetListener {
        fun onOffsetChanged(x: Float, y: Float)
    }
}
