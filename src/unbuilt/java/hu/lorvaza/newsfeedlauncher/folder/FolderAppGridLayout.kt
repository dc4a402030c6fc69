/*
 * Shows a folder's icons as a paged grid, maps drag coordinates to list positions, shows a drop
 * placeholder and passes icon changes on to a pop-up callback. Each child's layout position is the
 * same as its child index, because every add and remove renumbers the children through
 * updateChildIndices. layoutChildren splits that index into page, column and row, with each icon
 * taking a 2x2 block of cells. During a drag, findDropTarget asks getDropPosition for an index,
 * and movePlaceholder moves the placeholder either at once or through a delayed PageSwitchTask.
 * folder and popUpCallback must be set before icons are added or removed, since both are read with
 * !!.
 */
package hu.lorvaza.newsfeedlauncher.folder

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.component1
import androidx.core.graphics.component2
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.appDrawer.mainAppList.MainAppList
import hu.lorvaza.newsfeedlauncher.layouts.ContextContainer
import hu.lorvaza.newsfeedlauncher.workspace.AppFolder
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon
import unnamed.AppGridLayout
import unnamed.AppItem
import unnamed.AppListEntry
import unnamed.ColorExtractorFactory
import unnamed.DropResult
import unnamed.FolderColorExtractorFactory
import unnamed.ItemInfo
import unnamed.LayoutUtils
import unnamed.MathUtils
import unnamed.PlaceholderView
import unnamed.QuickShortcut
import unnamed.ThemeUtils
import unnamed.ViewUtils
import kotlin.math.max

class FolderAppGridLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FolderBaseLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val iconTextColor = ThemeUtils.getTheme(context).textColor

    /**
     * Pages sit side by side horizontally. Example: gridSize 8x6 gives halfX=4, halfY=3 and
     * pageCapacity=12; position 13 gives cellPage=1, cellX=13%4+4=5 and cellY=(13/4)%3=0, so
     * childLeft=leftPx+5*cellWidthPx*2+paddingLeftRight. gridSize needs at least two cells on each
     * axis, otherwise pageCapacity or halfX is zero and the division throws.
     */
    override fun layoutChildren(leftPx: Int, topPx: Int) {
        val gridCells = gridSize
        val halfX = gridCells.x / 2
        val halfY = gridCells.y / 2
        val pageCapacity = halfX * halfY

        val (cellWidthPx: Int, cellHeightPx: Int) = widgetCellSize
        val paddingLeftRight = paddingLeft + paddingRight

        for (i in 0 until childCount) {
            val child = getChildAt(i)

            if (child.visibility == View.VISIBLE) {
                val lp = child.layoutParams as AppGridLayout.LayoutParams
                val pos = lp.position
                val cellPage = pos / pageCapacity
                val cellX = pos % halfX + cellPage * halfX
                val cellY = pos / halfX % halfY

                // Each page after the first is shifted by one horizontal padding, so pages keep
                // their gutters.
                val childLeft = leftPx + cellX * cellWidthPx * 2 + cellPage * paddingLeftRight
                val childTop = topPx + cellY * cellHeightPx * 2

                child.layout(
                    childLeft,
                    childTop,
                    childLeft + lp.spanX * cellWidthPx,
                    childTop + lp.spanY * cellHeightPx
                )
            }
        }
    }

    var popUpCallback: FolderPopUp.AppFolderChangeListener? = null
    private var pendingPageSwitch: PageSwitchTask? = null

    var dropEnabled: Boolean = false

    /**
     * Delays a placeholder move so a brief hover over another slot does not reshuffle icons.
     */
    class PageSwitchTask(val page: Int, val layout: FolderAppGridLayout) : Runnable {
        override fun run() {
            layout.showPlaceholderAt(page)
        }
    }

    private var placeholderView: PlaceholderView? = null

    /**
     * Creates the placeholder on first use. It fills a slot but draws nothing, and it is moved by
     * detaching it and re-adding it at the requested index.
     */
    fun showPlaceholderAt(position: Int) {
        val widthPx = widgetCellSize.x * 2
        val heightPx = widgetCellSize.y * 2

        if (placeholderView == null) {
            placeholderView = PlaceholderView(context)
            placeholderView!!.layoutParams = AppGridLayout.LayoutParams(widthPx, heightPx)
            placeholderView!!.setWillNotDraw(true)
        }

        val placeholderParent = placeholderView!!.parent == this
        val noParent = placeholderView!!.parent == null

        val placeholderParams = placeholderView!!.layoutParams as AppGridLayout.LayoutParams
        val oldIndex = placeholderParams.position
        placeholderParams.position = position

        // Animates only when the placeholder is newly attached here or its index actually changes.
        if (!placeholderParent || oldIndex != position) {
            LayoutUtils.animateLayoutChanges(this)
        }

        if (placeholderParent) {
            removeView(placeholderView)
        } else if (!noParent) {
            ViewUtils.removeFromParent(placeholderView!!)
        }

        // The count is read after the removal, so a position past the end appends instead of
        // throwing.
        val count = childCount
        addView(placeholderView, if (position >= count) count else position)
    }

    /**
     * Returns a child index for a drag point in this page's coordinates.
     */
    fun getDropPosition(x: Int, y: Int, spanX: Int, spanY: Int): Int {
        val (cellWidthPx: Int, cellHeightPx: Int) = widgetCellSize
        // Example: cellWidthPx=100 and x=320 give cellX=3.
        var cellX = MathUtils.roundToInt(x / cellWidthPx.toFloat())
        var cellY = MathUtils.roundToInt(y / cellHeightPx.toFloat())

        val gridCells = gridSize
        val countX = gridCells.x
        val countY = gridCells.y

        // Clamps so a span of cells fits in the grid: with countX=8 and spanX=2, cellX is at most
        // 6.
        val maxX = countX - spanX
        val maxY = countY - spanY

        cellX = when {
            cellX < 0 -> 0
            cellX > maxX -> maxX
            else -> cellX
        }

        cellY = when {
            cellY < 0 -> 0
            cellY > maxY -> maxY
            else -> cellY
        }

        val halfX = countX / 2
        // Halving turns grid cells into icon slots, since each icon takes a 2x2 block.
        val cellXTmp = cellX / 2
        val cellYTmp = cellY / 2

        val cellPage = currentPage
        val pageCapacity = (gridCells.x / 2) * (gridCells.y / 2)

        // Example, continued: cellX=3 and cellY=1 give slots 1 and 0; on page 1 of an 8x6 grid
        // that is 1+0*4+1*12=13.
        val position = cellXTmp + cellYTmp * halfX + cellPage * pageCapacity

        val count = childCount
        // Clamped to childCount so the result is always a valid insertion index.
        return if (position >= count) count else position
    }

    /**
     * Removes a posted PageSwitchTask so that a stale placeholder move cannot run later.
     */
    fun cancelPendingPageSwitch() {
        val task = pendingPageSwitch

        if (task != null) {
            removeCallbacks(task)
            pendingPageSwitch = null
        }
    }

    /**
     * Keeps each child's stored position equal to its index, which layoutChildren and
     * getDropPosition both rely on.
     */
    fun updateChildIndices() {
        val len = childCount
        for (i in 0 until len) {
            (getChildAt(i).layoutParams as AppGridLayout.LayoutParams).position = i
        }
    }

    fun onIconAdded(child: AppIcon) {
        LayoutUtils.animateLayoutChanges(this)
        popUpCallback!!.onIconChanged(child)
        // A folder with fewer than two apps closes its enclosing folder_holder container.
        if (folder!!.getAppCount() < 2) {
            (ViewUtils.findParentById(this, R.id.folder_holder) as ContextContainer?)?.close(true)
        }
    }

    fun addItemsFromList(list: List<AppListEntry>) {
        // The list index is used as the grid position, so the icons keep the list order.
        for (i in 0..list.size - 1) {
            val (app: AppItem, itemInfo: ItemInfo) = list[i]
            if (app is QuickShortcut) {
                addQuickShortcutIcon(
                    app, i, 0, false, false, null,
                    itemInfo.id, itemInfo, null, false
                )
            } else {
                addAppIcon(
                    app, i, 0, false,
                    false, null, itemInfo.id, itemInfo, null, false
                )
            }
        }
    }

    /**
     * Passes the layout update upward only when the folder itself sits in an AppGridLayout.
     */
    override fun updateParentLayout() {
        var parent = folder!!.parent
        if (parent is AppGridLayout) {
            parent.updateParentLayout()
        }
    }

    override fun addView(child: View, position: Int) {
        var cellPos = position

        // -1 means no explicit index: fall back to the stored cell position
        if (cellPos == -1) {
            (child.layoutParams as? AppGridLayout.LayoutParams)?.let {
                cellPos = it.position
            }
        }

        // Folder icons get two label lines, the theme's text color and a zero-radius shadow.
        if (child is AppIcon) {
            child.setLines(2)
            child.setTextColor(iconTextColor)
            child.setShadowLayer(0f, 0f, 0f, iconTextColor)
        }

        super.addView(child, cellPos)
        // Renumbers after every insert so later positions shift up by one.
        updateChildIndices()
    }

    override fun findDropTarget(
        view: View,
        x: Int,
        y: Int,
        dragX: Int,
        dragY: Int,
        spanX: Int,
        spanY: Int,
        result: DropResult
    ) {
        // When drops are off, the target is refused and the other result fields are left as they
        // were.
        if (dropEnabled) {
            handleDragMove(x)

            result.accepted = true
            result.index = getDropPosition(x, y, spanX, spanY)
            result.offset = 0
            result.spanX = spanX
            result.spanY = spanY
        } else {
            result.accepted = false
        }
    }

    /**
     * x is read as a list index and clamped to the folder's app count, and y is passed through.
     */
    override fun addItem(
        item: AppItem,
        x: Int,
        y: Int,
        animate: Boolean,
        withTitle: Boolean,
        tmp: Rect?,
        closeDrag: View?
    ) {
        var index = x
        val count = folder!!.getAppCount()
        if (count < index) index = count

        // The model is updated first and then read back at the same index, so the icon is built
        // from the folder's stored entry. The callback must therefore have put an entry at that
        // index.
        popUpCallback!!.onAppModelMoved(item, index)

        val (app: AppItem, itemInfo: ItemInfo) =
            folder!!.getAppListWithData()[index]
        super.addAppIcon(
            app, index, y, animate, withTitle, tmp,
            itemInfo.id, itemInfo, null, true
        )
    }

    override fun getAvailableHeight(): Int {
        return measuredHeight
    }

    override fun getAvailableWidth(): Int {
        // Uses the larger side padding on both sides: width 500 with padding 20/30 gives 440.
        val padding = max(paddingLeft, paddingRight)
        return width - (padding * 2)
    }

    /**
     * Built lazily on first read, so folder must be set by then.
     */
    var colorExtractorFactory: ColorExtractorFactory? = null
        get() {
            if (field == null) {
                field = FolderColorExtractorFactory(folder!!)
            }
            return field
        }
        private set

    override fun getLocalColorExtractorFactory(): ColorExtractorFactory? {
        return colorExtractorFactory
    }

    var folder: AppFolder? = null

    /**
     * Only index is used; x, y and count are ignored.
     */
    override fun getViewAtPosition(index: Int, x: Int, y: Int, count: Int): View? {
        handleDragMove(index)
        return getChildAt(index)
    }

    /**
     * Every view gets the same key.
     */
    override fun getItemKey(view: View): Long {
        return 0x200000002L
    }

    override fun onDetach() {
        // Cancels the delayed task before detaching so it cannot run on a detached layout.
        cancelPendingPageSwitch()
        super.onDetach()
    }

    override fun canDropOver(view: View, target: View): Boolean {
        return false
    }

    override fun isInsideContainer(): Boolean {
        val folderParent = folder?.parent
        // A folder counts as in a container when it sits in a grid, or in a main list that is
        // drawing its fast scroller.
        return folderParent is AppGridLayout || (folderParent is MainAppList && folderParent.shouldDrawFastScroll())
    }

    override fun getMaxIconPosX(): Int {
        // Disable restrictions on folders
        return Integer.MAX_VALUE
    }

    override fun removeView(view: View) {
        // Renumbering after the removal closes the gap that the removed child leaves.
        super.removeView(view)

        if (view is AppIcon) {
            LayoutUtils.animateLayoutChanges(this)
            popUpCallback!!.onIconChanged(view)
        }

        updateChildIndices()
    }

    override fun addQuickShortcut(
        item: QuickShortcut,
        x: Int,
        y: Int,
        animate: Boolean,
        withTitle: Boolean,
        tmp: Rect?,
        closeDrag: View?
    ) {
        var index = x
        val count = folder!!.getAppCount()
        if (count < index) index = count

        // The same model-first order as addItem, with the stored entry cast back to QuickShortcut.
        popUpCallback!!.onAppModelMoved(item, index)

        val (app: AppItem, itemInfo: ItemInfo) =
            folder!!.getAppListWithData()[index]
        super.addQuickShortcutIcon(
            app as QuickShortcut, index, y, animate, withTitle, tmp,
            itemInfo.id, itemInfo, null, true
        )
    }

    /**
     * x is read as the target child index.
     */
    public override fun movePlaceholder(
        dragged: View,
        x: Int,
        y: Int,
        spanX: Int,
        spanY: Int
    ) {
        val count = childCount
        var pos = -1

        for (i in 0 until count) {
            val child = getChildAt(i)
            if ((child != null) && child is PlaceholderView) {
                pos = i
                break
            }
        }

        when {
            // With no placeholder yet, it is placed at once and any queued move is dropped.
            pos == -1 -> {
                // no placeholder on screen -> set it
                cancelPendingPageSwitch()
                showPlaceholderAt(x)
            }
            else -> {
                val pageTask = pendingPageSwitch

                if (pos != x) {
                    // A task that is already pending for the same index is kept, so repeated move
                    // events do not restart the 300 ms delay. When the placeholder is already at
                    // x, nothing changes.
                    if (pageTask == null || pageTask.page != x) {
                        cancelPendingPageSwitch()

                        pendingPageSwitch = PageSwitchTask(x, this)
                        postDelayed(pendingPageSwitch, 300L)
                    }
                }
            }
        }
    }

    override fun setEditable(editable: Boolean) {

    }

    override fun handleDrop(dragged: View) {
        // Drops are ignored unless the folder is inside a grid or a fast-scrolling list.
        if (!isInsideContainer()) return
        super.handleDrop(dragged)
    }

}
