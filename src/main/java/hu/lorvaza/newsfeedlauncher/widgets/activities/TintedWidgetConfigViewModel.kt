/*
 * Turns the wallpaper service's change callbacks into a Flow of drawables for the preview
 * background on the config screen. The listener is registered when collection starts. awaitClose
 * removes it when the collector is cancelled, so the service holds no listener once the screen
 * stops collecting.
 */
package hu.lorvaza.newsfeedlauncher.widgets.activities

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.lifecycle.AndroidViewModel
import hu.lorvaza.newsfeedlauncher.LauncherWallpaperService
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperBitmap
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The widget config screen's state: the wallpaper shown behind the widget preview. */
class TintedWidgetConfigViewModel(application: Application) : AndroidViewModel(application) {

    /** The current wallpaper (null when it cannot be read) and every new one, while collected. */
    fun previewDrawableFlow(): Flow<Drawable?> = callbackFlow {
        val app = getApplication<NewsFeedApplication>()
        val listener = object : LauncherWallpaperService.WallpaperListener {
            override fun onWallpaperChanged(wallpaperBitmap: WallpaperBitmap?) {
                // A null wallpaper is sent as null; otherwise each change produces a new
                // BitmapDrawable.
                trySend(wallpaperBitmap?.let { BitmapDrawable(app.resources, it.bitmap) })
            }
        }
        app.wallpaperService.addListener(listener)
        awaitClose { app.wallpaperService.removeListener(listener) }
    }
}
