package hu.lorvaza.newsfeedlauncher.settings.colorPicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A colour swatch: a filled circle with a thin border.
 */
class ColorPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val borderWidth = resources.displayMetrics.density
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
        color = 0xFF6E6E6E.toInt()
    }

    private var color: Int = Color.BLACK

    fun getColor(): Int = color

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    fun getBorderColor(): Int = borderPaint.color

    fun setBorderColor(color: Int) {
        borderPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2f
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        fillPaint.color = color
        canvas.drawCircle(cx, cy, radius - borderWidth, fillPaint)
        canvas.drawCircle(cx, cy, radius - borderWidth / 2, borderPaint)
    }
}
