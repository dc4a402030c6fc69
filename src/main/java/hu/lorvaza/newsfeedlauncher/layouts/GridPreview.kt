/*
 * Draws a board of rounded cells, columns by rows, that fills the view inside its padding.
 * Changing either count redraws the board at once.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils

/**
 * Draws the desktop grid as a small board of rounded cells, columns across and rows down.
 */
class GridPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /**
     * Five by five until a size is set.
     */
    private var columnNum = 5
    private var rowNum = 5
    private val cellPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ThemeUtils.resolveColor(context, R.attr.colorAccent)
        // Half opacity over the theme's accent colour.
        alpha = 128
    }
    /**
     * Four density-independent pixels between cells; this is also used as the corner reference
     * below.
     */
    private val gap = resources.displayMetrics.density * 4

    fun setGridSize(columns: Int, rows: Int) {
        columnNum = columns
        rowNum = rows
        // The board is redrawn on the next frame with the new counts.
        invalidate()
    }

    fun setColumnNum(columns: Int) = setGridSize(columns, rowNum)

    fun setRowNum(rows: Int) = setGridSize(columnNum, rows)

    override fun onDraw(canvas: Canvas) {
        // The gaps are subtracted first, then the rest is shared equally, in floats. For example,
        // width 300, no padding, 5 columns and density 2 (gap 8) gives (300 − 32) / 5 = 53.6 px
        // per cell.
        val cellWidth = (width - paddingLeft - paddingRight - gap * (columnNum - 1)) / columnNum
        val cellHeight = (height - paddingTop - paddingBottom - gap * (rowNum - 1)) / rowNum
        // The corner radius is a quarter of the cell's shorter side, so non-square cells still get
        // even corners.
        val radius = minOf(cellWidth, cellHeight) / 4
        for (column in 0 until columnNum) {
            for (row in 0 until rowNum) {
                val left = paddingLeft + column * (cellWidth + gap)
                val top = paddingTop + row * (cellHeight + gap)
                canvas.drawRoundRect(left, top, left + cellWidth, top + cellHeight, radius, radius, cellPaint)
            }
        }
    }
}
