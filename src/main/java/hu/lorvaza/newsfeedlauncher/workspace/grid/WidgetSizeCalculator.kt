/*
 * Turns a widget's minimum pixel size into a column count and a row count, each worked out
 * separately by cellsFor.
 */
package hu.lorvaza.newsfeedlauncher.workspace.grid

import android.graphics.Point

/**
 * The number of desktop cells a widget takes.
 */
object WidgetSizeCalculator {

    /**
     * A widget of at least [minWidth] x [minHeight] pixels takes as many cells of [cellSize] as
     * it needs to fit, at least one each way, and never more than fit into [width] x [height]
     * (the usable area of the page). Returns columns (x) and rows (y).
     */
    @JvmStatic
    fun calculate(minWidth: Int, minHeight: Int, cellSize: Point, width: Int, height: Int): Point {
        val columns = cellsFor(minWidth, cellSize.x, width)
        val rows = cellsFor(minHeight, cellSize.y, height)
        return Point(columns, rows)
    }

    private fun cellsFor(minSize: Int, cell: Int, available: Int): Int {
        // A zero or negative cell size gives one cell and avoids dividing by zero.
        if (cell <= 0) return 1
        // Rounds up, then clamps to 1..fitting. Example: 250 px with 100 px cells and 450
        // available gives needed 3 and fitting 4, so 3; with 150 available, fitting is 1, so 1.
        val needed = (minSize + cell - 1) / cell
        val fitting = (available / cell).coerceAtLeast(1)
        return needed.coerceIn(1, fitting)
    }
}
