/*
 * A custom View that draws a bar chart of pick-up counts, with three horizontal grid lines, a
 * vertical grid line at each slot edge, a label under each bar and three value labels in a column
 * on the right. setValues fills the labels and heights, rescales yMax, then calls updateYLabels,
 * updateBars and layoutLabels in that order. updateBars needs the new y labels to measure their
 * width, and layoutLabels reads the resulting widths. onSizeChanged reruns updateBars and
 * layoutLabels because every position depends on the measured size. draw only reads these
 * precomputed arrays, moves each bar path into its slot and paints it.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withTranslation
import cf.SamplerFactory
import hu.lorvaza.newsfeedlauncher.R
import ic.PickUp
import java.util.Calendar
import kotlin.math.max
import x.FontLoader
import yd.DateFormatter
import yd.DisplayConfig
import yd.PathUtils
import yd.getAppColorFromAttr

class ScreenTimeChartPickUps @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(
    context, attrs, defStyleAttr, defStyleRes
) {

    private val textSize: Float
    private val textPadding: Int
    private val cornerRadius: Float

    private var barPaths: Array<Path>
    private var barHeights: FloatArray

    private val barPaint: Paint
    private val textPaint: Paint
    private val gridPaint: Paint

    private var xLabels: Array<String>
    private val yLabels: Array<String>

    private var xLabelX: FloatArray
    private val yLabelY: FloatArray

    private var gridX: FloatArray
    private val gridY: FloatArray

    /**
     * Top of the value axis; after setValues it is always even and at least 8, so the middle label
     * yMax / 2 is a whole number.
     */
    private var yMax: Int = 24

    /**
     * Reserves half the width of the first x label to the left of the plot, in addition to the
     * start padding.
     */
    private val chartStartX: Float
        get() = paddingStart + (measureTextWidth(xLabels[0]) / 2.0f)

    /**
     * Leaves half a text size above the top grid line so the top value label, centered on that
     * line, is not clipped.
     */
    private val chartStartY: Float
        get() = paddingTop + (textSize * 0.5f)

    /**
     * Reallocates the per-bar arrays only when the bar count changes; new labels are empty and new
     * heights are zero until setValues overwrites them.
     */
    private fun resizeBars(size: Int) {
        if (xLabels.size == size) {
            return
        }

        xLabels = Array(size) { "" }
        barHeights = FloatArray(size)

        // One more vertical grid line than bars, so both chart edges get a line
        gridX = FloatArray(size + 1)
        xLabelX = FloatArray(size)
        barPaths = Array(size) { Path() }
    }

    private var maxLabelWidth: Int = 0

    /**
     * Measures into the shared textBounds, so the result is the pixel width of the text's bounding
     * box in textPaint.
     */
    private fun measureTextWidth(text: String): Int {
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        return textBounds.width()
    }

    /**
     * Each path is built at the origin and only positioned later in draw; a bar's pixel height is
     * count × unitHeight, e.g. chartHeight 200 and yMax 8 give 25 px per unit, so a count of 3 is
     * 75 px tall.
     */
    private fun updateBars() {
        maxLabelWidth = yLabels.maxOf(::measureTextWidth)

        val chartWidth = chartWidth
        val chartHeight = chartHeight
        val cornerRadius = cornerRadius


        // Integer division, so any leftover pixels stay unused at the right end of the plot.
        val barWidth: Int = chartWidth / xLabels.size
        // unitHeight is fractional, so bars stay visible even when yMax exceeds the chart height.
        val unitHeight: Float = chartHeight / yMax.toFloat()

        val barHeights = barHeights
        val barPaths = barPaths

        for (i in barPaths.indices) {
            val path = barPaths[i]
            path.reset()

            val barStartY = barHeights[i] * unitHeight

            PathUtils.addRoundedBar(
                path,
                barWidth * 0.6f,
                barStartY,
                cornerRadius,
                cornerRadius,
                0f, 0f
            )
        }
    }

    /**
     * Below the plot, one and a half text sizes plus textPadding are kept free for the x labels.
     */
    private val chartHeight: Int
        get() = (measuredHeight - chartStartY - paddingBottom - (textSize * 1.5f) - textPadding).toInt()

    /**
     * Subtracts the left inset, half the first label again, the end padding and the right-hand
     * value-label column (widest y label plus textPadding).
     */
    private val chartWidth: Int
        get() = (measuredWidth - chartStartX - (measureTextWidth(xLabels[0])) / 2.0f - paddingEnd - maxLabelWidth - textPadding).toInt()

    private fun layoutLabels() {
        val chartWidth = chartWidth
        val chartHeight = chartHeight
        val chartStartY = chartStartY
        val chartStartX = chartStartX

        // Y grid
        run {
            // gridX holds one more entry than there are bars, so dividing by size - 1 puts the
            // first and last lines on the plot edges; with 7 bars and chartWidth 700 the lines are
            // 100 px apart.
            val labelGap = chartWidth / (gridX.size - 1).toFloat()

            for (i in gridX.indices) {
                val labelAndGridX = (i * labelGap) + chartStartX
                gridX[i] = labelAndGridX
            }
        }

        // X label
        run {
            val labelGap = chartWidth / xLabels.size.toFloat()

            for (i in xLabelX.indices) {
                val labelX = (i + 0.5f) * labelGap + chartStartX
                // Stores the label's left edge so the text is centered on the slot center, e.g.
                // slot 0 at chartStartX + 50 for 100 px slots.
                xLabelX[i] = labelX - measureTextWidth(xLabels[i]) / 2.0f
            }
        }

        val tempFontMetrics = textPaint.fontMetrics
        // Font metrics top is negative, so subtracting half this sum moves a baseline down far
        // enough to center the glyph box vertically on a line.
        val capHeight = (tempFontMetrics.bottom + tempFontMetrics.top)

        // Y label
        run {
            val labelGap = chartHeight / 2f

            for (i in yLabelY.indices) {
                // The (2 - i) ordering puts label 0 on the bottom line and yMax on the top one,
                // while gridY runs from top to bottom.
                yLabelY[i] = ((2 - i) * labelGap) + chartStartY - capHeight / 2.0f
                gridY[i] = (i * labelGap) + chartStartY
            }
        }
    }

    private var tint: Int

    private val textBounds: Rect

    init {

        // Layout-editor previews get sample heights scaled by yMax; at runtime all heights start
        // at zero, so no bars are drawn until setValues.
        barHeights = if (isInEditMode) {
            val sampler = SamplerFactory.create(yMax)

            FloatArray(7) { sampler.sample() * yMax }
        } else {
            FloatArray(7)
        }

        textSize = resources.getDimension(R.dimen.widget_screen_time_text_size)
        textPadding = resources.getDimensionPixelSize(R.dimen.widget_screen_time_text_padding)
        cornerRadius = resources.getDimension(R.dimen.widget_screen_time_chart_corner)

        barPaths = Array(barHeights.size) {
            Path()
        }

        barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
        }

        yLabels = Array(3) { "" }
        // Preview labels are the dates of the seven days ending today.
        xLabels = Array(7) {
            if (isInEditMode) {
                val c: Calendar = Calendar.getInstance()
                c.add(Calendar.DATE, -6 + it)

                DateFormatter.format(context, c.time)
            } else {
                ""
            }
        }

        yLabelY = FloatArray(3)
        gridY = FloatArray(3)

        xLabelX = FloatArray(7)
        gridX = FloatArray(7 + 1)

        // Only the tint value is stored here; the paint colors are derived from it in the
        // tintColor setter.
        tint = context.getAppColorFromAttr(R.attr.colorAccent)
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth =
                context.resources.getDimension(R.dimen.widget_screen_time_line_stroke_width)
        }

        textPaint.textSize = textSize

        if (isInEditMode) {
            val textTypeface =
                context.getString(R.string.weather_font_family_body1)
            textPaint.typeface = Typeface.create(textTypeface, Typeface.NORMAL)

            DisplayConfig.apply {
                val space = (resources.displayMetrics.density * 6.0f).toInt()
                setPadding(space, space, space, space)
            }
        } else {
            textPaint.typeface = FontLoader.load(context, R.font.inter_ui_regular)
        }

        updateYLabels()

        textBounds = Rect()
    }

    /**
     * Produces 0, yMax / 2 and yMax, e.g. "0", "4", "8" for yMax 8.
     */
    private fun updateYLabels() {
        for (i in yLabels.indices) {
            val value = (yMax / 2) * i
            yLabels[i] = "$value"
        }
    }

    /**
     * Grid lines are painted first, so the bars and labels drawn afterward lie on top of them.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        val chartWidth: Int = chartWidth
        val chartHeight: Int = chartHeight
        val chartStartX: Float = chartStartX
        val chartStartY: Float = chartStartY

        // Draw grid lines
        for (gy in gridY) {
            // X axis
            canvas.drawLine(
                /* startX = */ chartStartX,

                /* startY = */ gy,

                /* stopX = */ chartStartX + chartWidth,

                /* stopY = */ gy,

                /* paint = */ gridPaint
            )
        }

        val xCount = gridX.size
        // With more than 8 grid lines only every sixth one is drawn, e.g. 24 bars give 25 lines
        // and draw indices 0, 6, 12, 18 and 24.
        val drawEvery: Int = if (xCount > 8) 6 else 1

        var i = 0
        while (i < xCount) {
            val gridX = gridX[i]

            // Y axis
            canvas.drawLine(
                /* startX = */ gridX,

                /* startY = */ chartStartY,

                /* stopX = */ gridX,

                /* stopY = */ chartStartY + chartHeight,

                /* paint = */ gridPaint
            )

            i += drawEvery
        }

        val barPaint = barPaint

        val barWidth = chartWidth / barPaths.size
        val unitHeight: Float = chartHeight / yMax.toFloat()

        val barHeights = barHeights
        val barPaths = barPaths

        for (index in barPaths.indices) {
            val currentFraction: Float = barHeights[index]

            // A zero count would give an empty bar, so the slot is left blank.
            if (currentFraction == 0.0f) {
                continue
            }

            val path = barPaths[index]
            val translateY = currentFraction * unitHeight

            // An offset of about 0.2 of a slot centers the bar, which is 60% of the slot wide; the
            // y shift lifts the path by its own height so its bottom sits on the lowest grid line.
            canvas.withTranslation(
                (index + 0.19999999f) * barWidth + chartStartX,
                chartStartY + chartHeight - translateY
            ) {
                drawPath(path, barPaint)
            }
        }

        val tempFontMetrics = textPaint.fontMetrics
        // Baseline one text size below the plot, corrected by the same font-metric centering used
        // for the value labels.
        val xCapY: Float =
            chartStartY + chartHeight + this.textSize - (tempFontMetrics.bottom + tempFontMetrics.top) / 2.0f

        // More than 7 labels are thinned to every sixth one, matching the vertical grid thinning;
        // empty labels are skipped.
        val xLabelDrawEvery = if (xLabelX.size > 7) 6 else 1
        i = 0
        while (i < xLabelX.size) {
            val lx = xLabelX[i]
            val labelText = xLabels[i]

            if (labelText.isNotEmpty()) {
                canvas.drawText(labelText, lx, xCapY, textPaint)
            }

            i += xLabelDrawEvery
        }

        // Value labels start textPadding to the right of the plot, in the column reserved by
        // chartWidth.
        val yLabX = chartStartX + chartWidth + this.textPadding

        val yLabelY = yLabelY
        val yLabels = yLabels

        for (index in yLabels.indices) {
            val labelText = yLabels[index]
            val yLab = yLabelY[index]
            canvas.drawText(labelText, yLabX, yLab, textPaint)
        }
    }

    /**
     * Bars use the full color, while text and grid keep its RGB with alpha 0x89 and 0x50; tint
     * 0xFF2196F3 gives text color 0x892196F3.
     */
    var tintColor: Int
        get() = tint
        set(value) {
            tint = value

            barPaint.color = tint
            textPaint.color = 0x89000000.toInt() or (tint and 0x00FFFFFF)
            gridPaint.color = 0x50000000 or (tint and 0x00FFFFFF)
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Height comes straight from the spec size whatever the measure mode, while width keeps
        // the value super computed.
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val width = measuredWidth

        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        updateBars()
        layoutLabels()
    }

    /**
     * An empty list returns at once and leaves the previous bars and labels in place.
     */
    fun setValues(pickUps: List<PickUp>) {
        if (pickUps.isEmpty()) return

        resizeBars(pickUps.size)

        var maxValueY = 0

        for (index in pickUps.indices) {
            val pickUp = pickUps[index]
            xLabels[index] = pickUp.label()

            val count = pickUp.count()
            maxValueY = max(count, maxValueY)
            barHeights[index] = count.toFloat()
        }

        setMaxValueY(maxValueY)

        updateYLabels()
        updateBars()
        layoutLabels()
        invalidate()
    }

    /**
     * Lifts the value to at least 6, then steps up to the next even number above an even value or
     * to the even number right after an odd one: 0 becomes 8, 7 becomes 8 and 10 becomes 12.
     */
    private fun setMaxValueY(value: Int) {
        var fixedValue = max(6, value)

        if (fixedValue % 2 == 0) {
            fixedValue += 2
        } else {
            fixedValue++
        }

        yMax = fixedValue
    }
}
