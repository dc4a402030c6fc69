package hu.lorvaza.newsfeedlauncher.workspace

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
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

    private val basePaddingBottom = paddingBottom

    /** The height at the bottom covered by the dock and the page indicator; kept free. */
    fun setCoveredBottom(coveredBottom: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, basePaddingBottom + coveredBottom)
    }

    /** The size of one cell, the unit of widget and shortcut spans. */
    fun getWidgetCellSize(): Point = iconSize
}
