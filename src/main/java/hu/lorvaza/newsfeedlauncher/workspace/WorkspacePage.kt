/*
 * An icon grid for one desktop page that keeps its bottom clear of the dock and turns spans
 * counted in widget cells into icon cells for the vacant-cell search.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import hu.lorvaza.newsfeedlauncher.layouts.IconGridLayout

/**
 * One desktop page of the pager: an icon grid whose items are stored under workspace
 * [pageIndex], its position in the pager (position 0 is the news page, workspace 0 the dock).
 */
open class WorkspacePage @JvmOverloads constructor(
    context: Context,
    val pageIndex: Int = 0,
    attrs: AttributeSet? = null,
) : IconGridLayout(context, attrs, 0, 0, pageIndex) {

    /**
     * Captured once at construction, so calls do not add up. Example: a base of 16 with 120
     * covered gives 136; a later call with 100 gives 116.
     */
    private val basePaddingBottom = paddingBottom

    /** The height at the bottom covered by the dock and the page indicator; kept free. */
    fun setCoveredBottom(coveredBottom: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, basePaddingBottom + coveredBottom)
    }

    /** The size of one widget cell: half an icon cell, so an icon covers 2x2 of them. */
    fun getWidgetCellSize(): Point = iconSize.let { Point(it.x / 2, it.y / 2) }

    /** The cell search with its spans in widget cells; the cell and span found are icon cells. */
    override fun findVacantCell(ignoreView: View?, pixelX: Int, pixelY: Int, minSpanX: Int, minSpanY: Int, spanX: Int, spanY: Int, result: CellSearchResult): Boolean =
        super.findVacantCell(ignoreView, pixelX, pixelY, (minSpanX + 1) / 2, (minSpanY + 1) / 2, (spanX + 1) / 2, (spanY + 1) / 2, result)
}
