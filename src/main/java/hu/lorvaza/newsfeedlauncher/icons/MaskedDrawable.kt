/*
 * Clips an icon to a shape. setMaskPath and bounds changes rebuild scaledPath from the 100 x 100
 * mask, and draw clips to it and then lays the icon out as wrapped, adaptive or plain. IconCache
 * builds it for shaped and wrapped icons, and IconShapeHelper builds it for shape previews.
 */
package hu.lorvaza.newsfeedlauncher.icons

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.os.Build

/**
 * Draws an icon clipped to a mask path (100 x 100 viewport, scaled to the bounds). An adaptive
 * icon's layers are drawn at their full size (the visible part is the centre 72 of 108). With a
 * wrapScale above 0 the icon is shrunk to that part of the bounds on a filled mask: a wrapped
 * non-adaptive icon. Without a mask the bounds are filled.
 */
class MaskedDrawable(private val icon: Drawable?, private val wrapScale: Float = 0f, wrapColor: Int = Color.WHITE) : Drawable() {
    private var maskPath: Path? = null
    /**
     * The mask in bound coordinates, rebuilt on each mask or bounds change so that draw only has
     * to clip.
     */
    private val scaledPath = Path()
    private val matrix = Matrix()
    private val wrapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = wrapColor }
    private val layerBounds = Rect()

    fun setMaskPath(path: Path?) {
        maskPath = path
        updatePath(bounds)
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updatePath(bounds)
    }

    private fun updatePath(bounds: Rect) {
        scaledPath.reset()
        val mask = maskPath
        if (mask == null) {
            scaledPath.addRect(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), Path.Direction.CW)
        } else {
            // Bounds (10, 10)-(110, 60) scale by 1.0 and 0.5 and shift by 10 each way, so mask
            // point (50, 50) lands at (60, 35).
            matrix.setScale(bounds.width() / 100f, bounds.height() / 100f)
            matrix.postTranslate(bounds.left.toFloat(), bounds.top.toFloat())
            mask.transform(matrix, scaledPath)
        }
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val save = canvas.save()
        try {
            canvas.clipPath(scaledPath)
            // A null icon draws nothing, not even the wrap fill; the clip is undone in finally
            // either way.
            val icon = icon ?: return
            if (wrapScale > 0f) {
                canvas.drawPath(scaledPath, wrapPaint)
                // The inset comes from the width and is used on every side: width 100 at 0.7
                // leaves 15 px on each side and a 70 px icon.
                val inset = (bounds.width() * (1f - wrapScale) / 2f).toInt()
                layerBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset)
                icon.bounds = layerBounds
                icon.draw(canvas)
            } else if (Build.VERSION.SDK_INT >= 26 && icon is AdaptiveIconDrawable) {
                // Widening each side by a quarter of the width makes the bounds the layers'
                // visible centre: 96 px bounds draw the layers at 144 px, of which the middle 96
                // show.
                val extra = bounds.width() / 4
                layerBounds.set(bounds.left - extra, bounds.top - extra, bounds.right + extra, bounds.bottom + extra)
                icon.background?.let { it.bounds = layerBounds; it.draw(canvas) }
                icon.foreground?.let { it.bounds = layerBounds; it.draw(canvas) }
            } else {
                icon.bounds = bounds
                icon.draw(canvas)
            }
        } finally {
            canvas.restoreToCount(save)
        }
    }

    /**
     * -1 is the Drawable value for no intrinsic size.
     */
    override fun getIntrinsicWidth(): Int = icon?.intrinsicWidth ?: -1

    override fun getIntrinsicHeight(): Int = icon?.intrinsicHeight ?: -1

    /**
     * Alpha fades both the icon and the wrap fill, while a colour filter reaches only the icon.
     */
    override fun setAlpha(alpha: Int) {
        icon?.alpha = alpha
        wrapPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        icon?.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
