/*
 * Wraps a wallpaper bitmap with its size and a draw call that copies a source rectangle to the
 * same rectangle on the canvas.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/**
 * The current wallpaper as a bitmap, handed to the views that paint a slice of it behind
 * themselves (dock, blurred cards).
 */
class WallpaperBitmap(val bitmap: Bitmap) {
    val width: Int get() = bitmap.width
    val height: Int get() = bitmap.height

    /**
     * Draws the part src of the wallpaper at the same coordinates; the caller scales and
     * translates the canvas so that src lands where it wants it.
     */
    fun draw(canvas: Canvas, src: Rect, paint: Paint?) {
        // src doubles as the destination, so the copy is 1:1 in bitmap pixels before the canvas
        // transform. A null paint draws with default settings.
        canvas.drawBitmap(bitmap, src, src, paint)
    }
}
