/*
 * Renders a string with a given typeface, size and colour into a bitmap just large enough to hold
 * it. The paint is set up first. Its measured advance and its font metrics then size the bitmap,
 * and the text is drawn with its ascent at the top edge.
 */
package hu.lorvaza.newsfeedlauncher.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import kotlin.math.ceil

/**
 * Draws text (a glyph of an icon font) into a bitmap, for app widgets on platforms whose widget
 * layouts cannot take the font themselves.
 */
object WidgetIconRenderer {

    @JvmStatic
    fun createTextBitmap(
        context: Context,
        text: String,
        textSize: Int,
        color: Int,
        withShadow: Boolean,
        fakeBold: Boolean,
        typeface: Typeface
    ): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.typeface = typeface
            this.textSize = textSize.toFloat()
            this.color = color
            isFakeBoldText = fakeBold
            textAlign = Paint.Align.LEFT
            if (withShadow) {
                // The shadow blur is 2 dp, e.g. 6 px at density 3.
                setShadowLayer(context.resources.displayMetrics.density * 2f, 0f, 0f, Color.argb(0x66, 0, 0, 0))
            }
        }
        val metrics = paint.fontMetrics
        // Each side is at least 1 px, since an empty string would give a 0-sized bitmap, which
        // createBitmap rejects.
        val width = ceil(paint.measureText(text)).toInt().coerceAtLeast(1)
        val height = ceil(metrics.descent - metrics.ascent).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // ascent is negative, so a baseline at -ascent puts the tops of the tallest glyphs at y =
        // 0.
        Canvas(bitmap).drawText(text, 0f, -metrics.ascent, paint)
        return bitmap
    }
}
