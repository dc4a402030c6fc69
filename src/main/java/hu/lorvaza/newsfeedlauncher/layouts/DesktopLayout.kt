package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import hu.lorvaza.newsfeedlauncher.settings.AppSettings

/**
 * The grid of a widget page: the area inside the padding is cut into rows x columns cells of the
 * desktop grid settings, and each child covers the cells of its [LayoutParams].
 */
class DesktopLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    var rowCount: Int = 1
        private set
    var columnCount: Int = 1
        private set

    init {
        val settings = AppSettings.getInstance(context)
        setGridSize(settings.desktopRowNum, settings.desktopColNum)
    }

    fun setGridSize(rowCount: Int, columnCount: Int) {
        this.rowCount = rowCount.coerceAtLeast(1)
        this.columnCount = columnCount.coerceAtLeast(1)
        requestLayout()
    }

    /** The size of one cell in pixels, from the measured size. */
    val cellSize: Point
        get() = Point(cellWidth(measuredWidth), cellHeight(measuredHeight))

    private fun cellWidth(width: Int) = (width - paddingLeft - paddingRight) / columnCount

    private fun cellHeight(height: Int) = (height - paddingTop - paddingBottom) / rowCount

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        val cellWidth = cellWidth(width)
        val cellHeight = cellHeight(height)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as LayoutParams
            child.measure(
                MeasureSpec.makeMeasureSpec(cellWidth * lp.spanX(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellHeight * lp.spanY(), MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cellWidth = cellWidth(r - l)
        val cellHeight = cellHeight(b - t)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as LayoutParams
            val left = paddingLeft + lp.cellX() * cellWidth
            val top = paddingTop + lp.cellY() * cellHeight
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }

    /** The cell under a point of this view (clamped to the grid). */
    fun getCellAt(x: Float, y: Float): Point {
        val cellWidth = cellWidth(width).coerceAtLeast(1)
        val cellHeight = cellHeight(height).coerceAtLeast(1)
        return Point(
            ((x.toInt() - paddingLeft) / cellWidth).coerceIn(0, columnCount - 1),
            ((y.toInt() - paddingTop) / cellHeight).coerceIn(0, rowCount - 1)
        )
    }

    /** True when the cells lie in the grid and no child other than [ignore] covers any of them. */
    fun isVacant(cellX: Int, cellY: Int, spanX: Int, spanY: Int, ignore: View? = null): Boolean {
        if (cellX < 0 || cellY < 0 || cellX + spanX > columnCount || cellY + spanY > rowCount) return false
        val area = Rect(cellX, cellY, cellX + spanX, cellY + spanY)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child === ignore) continue
            val lp = child.layoutParams as LayoutParams
            if (Rect.intersects(area, Rect(lp.cellX(), lp.cellY(), lp.cellX() + lp.spanX(), lp.cellY() + lp.spanY()))) {
                return false
            }
        }
        return true
    }

    /** The first free place for spanX x spanY cells, row by row, or null when none is free. */
    fun findVacantCell(spanX: Int, spanY: Int): Point? {
        for (y in 0..rowCount - spanY) {
            for (x in 0..columnCount - spanX) {
                if (isVacant(x, y, spanX, spanY)) return Point(x, y)
            }
        }
        return null
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams = LayoutParams(0, 0, 1, 1)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams =
        if (p is LayoutParams) LayoutParams(p.cellX(), p.cellY(), p.spanX(), p.spanY()) else LayoutParams(0, 0, 1, 1)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(0, 0, 1, 1)

    /** The cell of a child (column x, row y) and how many columns and rows it covers. */
    class LayoutParams(
        private var cellX: Int,
        private var cellY: Int,
        private var spanX: Int,
        private var spanY: Int
    ) : ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT) {
        fun cellX(): Int = cellX
        fun cellY(): Int = cellY
        fun spanX(): Int = spanX
        fun spanY(): Int = spanY

        fun setCell(cellX: Int, cellY: Int) {
            this.cellX = cellX
            this.cellY = cellY
        }
    }
}
