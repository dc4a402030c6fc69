/*
 * Draws 24 hourly bars on a 0 to 60 value scale. Three horizontal grid lines are labelled at the
 * right, and five vertical lines six hours apart are labelled along the bottom. onLayout builds
 * the bar paths and label positions from the measured size, and setValues copies new data and
 * rebuilds the paths. draw() then paints grid, bars and labels, translating each size-only bar
 * path into place. The chart area is derived from padding, text size and label widths, so
 * updatePaths must run before anything that calls getChartWidth, because it sets maxLabelWidth.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.withTranslation
import common.utils.extensions.attrColor
import common.utils.extensions.colorWithAlpha
import common.utils.extensions.dpToPx
import common.utils.extensions.roundedRect
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TimeFormatter
import java.util.Calendar
import kotlin.random.Random

class ScreenTimeChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(
    context, attrs, defStyleAttr, defStyleRes
) {

    /**
     * The setter recolours all three paints from this one value (text and lines via
     * colorWithAlpha) and redraws; the initial value does not pass through it.
     */
    @ColorInt
    var tintColor = context.attrColor(R.attr.colorAccent)
        set(value) {
            field = value
            barPaint.color = value
            textPaint.color = colorWithAlpha(value, 137)
            linePaint.color = colorWithAlpha(value, 80)
            invalidate()
        }

    /**
     * -0x1 is 0xFFFFFFFF, opaque white, so bars are white until tintColor is assigned.
     */
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = -0x1 }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth =
            context.resources.getDimension(R.dimen.widget_screen_time_line_stroke_width)
    }

    /**
     * Reused by measureTextWidth so each measurement does not allocate a Rect.
     */
    private val textBounds = Rect()

    // sample data for the layout preview
    private val values: FloatArray = if (isInEditMode) {
        // The fixed seed gives the same preview bars on every render, each in [0, 60).
        val random = Random(60)
        FloatArray(24) { random.nextFloat() * 60f }
    } else {
        // Real data starts at zero, and draw() skips zero bars, so nothing shows until setValues
        // is called.
        FloatArray(24) { 0f }
    }
    private var textSize =
        resources.getDimension(R.dimen.widget_screent_time_text_size)
    private val textPadding =
        resources.getDimensionPixelSize(R.dimen.widget_screent_time_text_padding)
    private val cornerRadius =
        resources.getDimension(R.dimen.widget_screent_time_chart_corner)

    /**
     * Formatted with 0, 30 and 60, matching the three grid lines on the 0 to 60 scale.
     */
    private val yLabels: Array<String> = Array(3) { i: Int ->
        context.getString(R.string.screen_time_y, i * 30)
    }

    private val yLabelY = FloatArray(3) { 0f }
    private val gridY = FloatArray(3) { 0f }

    /**
     * Labels hours 0, 6, 12 and 18. Index 4 is the 24-hour line, left empty, and draw() skips it.
     */
    private val xLabels: Array<String> = Calendar.getInstance().let { instance ->
        Array(5) { i: Int ->
            when (i) {
                4 -> ""
                else -> instance.run {
                    set(Calendar.HOUR_OF_DAY, i * 6)
                    set(Calendar.MINUTE, 0)
                    TimeFormatter.formatTime(context, time)
                }
            }
        }
    }

    private val xLabelX = FloatArray(5) { 0f }
    private val gridX = FloatArray(5) { 0f }

    private val barPaths = Array(24) { Path() }
    private var maxLabelWidth = 0

    init {
        textPaint.textSize = textSize
        if (isInEditMode) {
            textPaint.typeface = Typeface.create(
                context.getString(R.string.weather_font_family_body1),
                Typeface.NORMAL
            )
            val sidePadding = resources.dpToPx(6)
            setPadding(sidePadding, sidePadding, sidePadding, sidePadding)
        } else {
            textPaint.typeface = ResourcesCompat.getFont(context, R.font.inter_ui_regular)
        }
    }

    /**
     * Uses the glyph bounds from getTextBounds, not the advance width.
     */
    private fun measureTextWidth(text: String): Int {
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        return textBounds.width()
    }

    private fun updatePaths() {
        // Must come first: getChartWidth reserves this width for the right-hand y labels.
        this.maxLabelWidth = yLabels.maxOf { measureTextWidth(it) }
        val chartWidth = getChartWidth().toFloat()
        val chartHeight = getChartHeight().toFloat()
        val unitX = chartWidth / 24f
        // Pixels per value unit: with a chart height of 120, unitY is 2, so a value of 30 gives a
        // 60 px bar.
        val unitY = chartHeight / 60f
        for (i in barPaths.indices) {
            val path = barPaths[i]
            path.reset()
            val y = unitY * values[i]
            // The path holds only the bar's size, 0.6 of an hour slot wide and y tall; draw()
            // translates it to the bar's position.
            path.roundedRect(
                unitX * 0.6f,
                y,
                cornerRadius,
                cornerRadius,
                0f,
                0f
            )
        }
    }

    private fun updateLabelPositions() {
        val chartWidth = getChartWidth().toFloat()
        val chartHeight = getChartHeight().toFloat()
        val startY = getChartStartY()

        val unitX = chartWidth / 24f
        val startX = getChartStartX()
        xLabelX.forEachIndexed { idx, _ ->
            val labelWidth = measureTextWidth(xLabels[idx])
            // One line every six hours. With startX 20 and unitX 10, index 2 gives x 140, and a 30
            // px label starts at 125 so it is centred on the line.
            val x = (startX + idx * unitX * 6f)
            gridX[idx] = x
            xLabelX[idx] = x - labelWidth / 2f
        }

        val metrics = textPaint.fontMetrics
        // top is negative and bottom positive, so with top -20 and bottom 5, size is -15 and
        // subtracting size/2 lowers the baseline by 7.5.
        val size =
            metrics.bottom + metrics.top

        // Three lines span the chart, so they sit at the top, middle and bottom, half the height
        // apart.
        val unitY = chartHeight / 2f

        yLabelY.forEachIndexed { idx, _ ->
            // centre the label vertically on its grid line
            val value = idx * unitY + startY - size / 2f
            // Stored reversed so label 0 lands on the bottom line and label 60 on the top line.
            yLabelY[(yLabelY.lastIndex - idx)] = value
            gridY[idx] = idx * unitY + startY
        }
    }

    private fun getChartHeight() =
        (measuredHeight - getChartStartY() - paddingBottom - textSize * 1.5f - textPadding).toInt()

    private fun getChartStartX() =
        (paddingStart + measureTextWidth(xLabels[0]) / 2f).toFloat()

    private fun getChartStartY() =
        (paddingTop + textSize * 0.5f).toFloat()

    private fun getChartWidth() =
        (measuredWidth - getChartStartX() - measureTextWidth(xLabels[0]) / 2f - paddingEnd - maxLabelWidth - textPadding).toInt()

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val chartWidth = getChartWidth()
        val chartHeight = getChartHeight()
        val chartStartX = getChartStartX()
        val chartStartY = getChartStartY()

        val unitX = chartWidth.toFloat() / 24f
        val unitY = chartHeight.toFloat() / 60f

        for (y in gridY) {
            canvas.drawLine(
                chartStartX,
                y,
                chartStartX + chartWidth,
                y,
                linePaint
            )
        }

        for (x in gridX) {
            canvas.drawLine(
                x,
                chartStartY,
                x,
                chartStartY + chartHeight,
                linePaint
            )
        }


        for (idx in barPaths.indices) {
            val value = values[idx]
            // Zero values draw no bar at all, not even rounded corners.
            if (value != 0f) {
                val path = barPaths[idx]
                // The bar's top edge: with start 10, height 120, value 30 and unitY 2, y is 70.
                val y = chartStartY + chartHeight - value * unitY
                canvas.withTranslation(
                    chartStartX + (idx + 0.19999999f) * unitX,
                    y
                ) {
                    drawPath(path, barPaint)
                }
            }
        }

        val metrics = textPaint.fontMetrics
        val size =
            metrics.bottom + metrics.top
        // Baseline for the hour labels, one text size below the chart bottom with the same
        // centring shift.
        val x2 = chartStartY + chartHeight + textSize - size / 2f

        xLabelX.forEachIndexed { idx, x ->
            if (xLabels[idx].isNotEmpty()) {
                canvas.drawText(xLabels[idx], x, x2, textPaint)
            }
        }

        // The y labels start textPadding to the right of the chart's right edge.
        val textX = getChartStartX() + chartWidth + textPadding

        yLabelY.forEachIndexed { idx, y ->
            canvas.drawText(yLabels[idx], textX, y, textPaint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Geometry depends on the measured size, so it is rebuilt on each layout, paths first.
        updatePaths()
        updateLabelPositions()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = MeasureSpec.getSize(heightMeasureSpec)
        // Height always takes the spec's size, whatever its mode; width stays as super measured
        // it.
        setMeasuredDimension(measuredWidth, size)
    }

    fun setValues(valuesY: List<Float>) {
        // A shorter list leaves the rest at zero (10 entries fill hours 0 to 9), and entries past
        // 24 are ignored.
        for (i in this.values.indices) {
            this.values[i] =
                if ((valuesY.size - 1) < i) {
                    0f
                } else {
                    valuesY[i]
                }
        }
        // Label positions are not recomputed, since they depend only on size, not on values.
        updatePaths()
        invalidate()
    }

}
