/*
 * A desktop page grid whose size comes from the desktop row and column settings when it is
 * constructed. App icons and folders follow the icon grid's drop rules. A dropped widget instead
 * has its span worked out from the drag view's pixel size, then gets a free area from the page's
 * cell search; the chosen cell and span are passed to widgetDropListener. Stored widgets met while
 * loading are handed to widgetLoader, so both callbacks must be set for widgets to appear or be
 * placed.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import hu.lorvaza.newsfeedlauncher.Main
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.widgets.WidgetItem
import hu.lorvaza.newsfeedlauncher.workspace.CellSearchResult
import hu.lorvaza.newsfeedlauncher.workspace.DragStartCallback
import hu.lorvaza.newsfeedlauncher.workspace.WorkspaceItem
import hu.lorvaza.newsfeedlauncher.workspace.WorkspacePage

/**
 * A desktop page (the page at pager position [pageIndex]): one grid of the desktop grid settings
 * holding its apps, shortcuts and folders and its widgets, each child covering the cells of its
 * [LayoutParams]. A widget dragged from the widget list is handed to [widgetDropListener] with
 * the free cell nearest to the drop and its span; a stored widget is shown by [widgetLoader].
 */
class DesktopLayout @JvmOverloads constructor(
    context: Context,
    pageIndex: Int = 0,
    attrs: AttributeSet? = null,
) : WorkspacePage(context, pageIndex, attrs) {

    /** Places a dropped widget at the cell with the span (columns, rows). */
    var widgetDropListener: ((WidgetItem, Point, Point) -> Unit)? = null

    /** Shows a widget stored on this page. */
    var widgetLoader: ((WorkspaceItem) -> Unit)? = null

    /**
     * Rows are the grid point's y and columns its x.
     */
    val rowCount: Int
        get() = gridSize.y
    val columnCount: Int
        get() = gridSize.x

    init {
        val settings = AppSettings.getInstance(context)
        setGridSize(settings.desktopRowNum, settings.desktopColNum)
    }

    /**
     * The arguments come rows first, but the stored point is (columns, rows). Each count is raised
     * to at least 1, so cell sizes never divide by zero.
     */
    fun setGridSize(rowCount: Int, columnCount: Int) {
        gridSize = Point(columnCount.coerceAtLeast(1), rowCount.coerceAtLeast(1))
    }

    /** The size of one cell in pixels. */
    val cellSize: Point
        get() = iconSize

    /**
     * With no loader set, stored widgets are skipped silently.
     */
    override fun placeWidgetItem(item: WorkspaceItem) {
        widgetLoader?.invoke(item)
    }

    /**
     * Returns false when no free area is found, so the drop fails. Any dragged item that is not a
     * widget follows the icon grid's rules.
     */
    override fun onItemDropped(callback: DragStartCallback, x: Float, y: Float): Boolean {
        val widget = callback.item as? WidgetItem ?: return super.onItemDropped(callback, x, y)
        // The drag view is the widget's size in pixels: its span is that in desktop cells.
        val cell = (context as? Main)?.iconCellSize ?: cellSize
        val lp = callback.dragView.layoutParams
        // For example, a 450x220 px drag view over 216x216 cells gives a span of 2 by 1. Each span
        // is clamped to at least one cell and to the grid's own size.
        val spanX = (lp.width / cell.x.coerceAtLeast(1)).coerceIn(1, columnCount)
        val spanY = (lp.height / cell.y.coerceAtLeast(1)).coerceIn(1, rowCount)
        // The pooled result is recycled in the finally block, so it goes back to the pool on both
        // the success and the failure return.
        val result = CellSearchResult.obtain()
        try {
            // The page's search counts widget cells, two to an icon cell each way.
            if (!findVacantCell(null, x.toInt(), y.toInt(), spanX * 2, spanY * 2, spanX * 2, spanY * 2, result)) return false
            // The drop still counts as handled even when no listener is set.
            widgetDropListener?.invoke(widget, Point(result.cellX, result.cellY), Point(spanX, spanY))
        } finally {
            result.recycle()
        }
        return true
    }

    /** The cell of a child (column x, row y) and how many columns and rows it covers. */
    class LayoutParams(
        cellX: Int,
        cellY: Int,
        spanX: Int,
        spanY: Int
    ) : IconGridLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT) {
        /**
         * The MATCH_PARENT sizes passed to the parent are not used to size the child; the grid
         * measures children by their cell span.
         */
        init {
            this.cellX = cellX
            this.cellY = cellY
            this.spanX = spanX
            this.spanY = spanY
        }

        fun cellX(): Int = cellX
        fun cellY(): Int = cellY
        fun spanX(): Int = spanX
        fun spanY(): Int = spanY

        /**
         * Changes only the stored cell. The view moves at the next layout.
         */
        fun setCell(cellX: Int, cellY: Int) {
            this.cellX = cellX
            this.cellY = cellY
        }
    }
}
