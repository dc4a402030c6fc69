package hu.lorvaza.newsfeedlauncher

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import kotlin.math.roundToInt

/**
 * Renders drawables into bitmaps, e.g. an icon for a drag shadow, and adds a soft glow around
 * what a bitmap shows.
 */
class DrawableRenderer private constructor(context: Context) {
    private val glowRadius = context.resources.displayMetrics.density * GLOW_DP
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        maskFilter = BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.OUTER)
    }

    /**
     * The drawable drawn at its bounds' size scaled by [scaleX] and [scaleY]; null when that size
     * is empty. With [glow] the glow is drawn around it as well.
     */
    fun createBitmap(drawable: Drawable, scaleX: Float, scaleY: Float, glow: Boolean): Bitmap? {
        val bounds = drawable.bounds
        val width = (bounds.width() * scaleX).roundToInt()
        val height = (bounds.height() * scaleY).roundToInt()
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(scaleX, scaleY)
        canvas.translate(-bounds.left.toFloat(), -bounds.top.toFloat())
        drawable.draw(canvas)
        if (glow) drawGlow(bitmap, Canvas())
        return bitmap
    }

    /** Draws the glow of the bitmap's shape into the bitmap, using [canvas] for the drawing. */
    fun drawGlow(bitmap: Bitmap, canvas: Canvas) {
        val shape = bitmap.extractAlpha()
        canvas.setBitmap(bitmap)
        canvas.drawBitmap(shape, 0f, 0f, glowPaint)
        canvas.setBitmap(null)
        shape.recycle()
    }

    companion object {
        private const val GLOW_DP = 4f

        @JvmStatic
        fun newInstance(context: Context): DrawableRenderer = DrawableRenderer(context)
    }
}
