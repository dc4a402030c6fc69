/*
 * Defines what a drop area must offer for drags of desktop items. Positions are in the target's
 * own pixels and sizes in its cells. DropTargetDragListener calls onDragStarted and onDragEnded
 * around each drag, findChildView while the finger hovers, stopPulse when the finger leaves, and
 * getItemSize, canDrop, getDropCell and addApp on a drop. The folder methods serve the grids and
 * popups that implement them. addWidget and stopPulse have empty defaults, so only targets that
 * handle them need to implement them.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.graphics.Point
import android.graphics.Rect
import android.view.View
import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.models.CustomAppModel
import hu.lorvaza.newsfeedlauncher.widgets.WidgetInfo

/**
 * A view that takes part in a drag of desktop items: it is told when a drag starts and ends, is
 * asked where the dragged item would land (in its own cells) and receives what is dropped on it.
 * The drag itself is the platform's; [DropTargetDragListener] hands its events to the target.
 */
interface DragTarget {
    /** Whether a drop may wait until the target has made room (e.g. a page switch). */
    val supportsDelayedDrop: Boolean

    /** The size of one cell, the unit of widget spans. */
    val widgetCellSize: Point

    fun addItem(cellX: Int, cellY: Int, spanX: Int, spanY: Int, count: Int, onWorkspace: Boolean, itemInfo: ItemInfo?, iconRect: Rect?, anim: View?)

    fun addApp(appModel: AppModel, cellX: Int, cellY: Int, spanX: Int, spanY: Int, persists: Boolean, rect: Rect?, anim: View?)

    fun addAppModel(appModel: CustomAppModel, cellX: Int, cellY: Int, spanX: Int, spanY: Int, persist: Boolean, rect: Rect?, anim: View?)

    /** A widget dropped at cell [pos] with span [span]; a target without widgets ignores it. */
    fun addWidget(appWidgetInfo: WidgetInfo, pos: Point, span: Point) {
    }

    fun renameFolder(appFolder: AppFolder, name: String)

    /** The item's size in this target's cells. */
    fun getItemSize(dragView: View): ItemSizeParam

    /** The cell an item of [size] dropped at pixel ([x], [y]) goes to. */
    fun getDropCell(x: Int, y: Int, size: ItemSizeParam): Point

    fun getPlacementPoint(x: Int, y: Int, size: ItemSizeParam): Point

    /** Whether [dragItem] dropped on [itemInLocation] joins it (into a folder). */
    fun canSwap(itemInLocation: View, dragItem: View): Boolean

    /**
     * The listener calls this on each drag location with the dragged item's span.
     */
    fun findChildView(x: Int, y: Int, spanX: Int, spanY: Int): View?

    fun onFolderSwap(currentItem: AppFolder, dragView: AppFolder)

    fun onIconDropped(currentItem: AppIcon, dragView: DragView)

    fun onFolderHover(appFolder: AppFolder)

    fun onDragStarted()

    fun onDragEnded()

    /** The drag left this target: what its hovering started (e.g. a page switch) stops. */
    fun stopPulse() {
    }

    fun onFolderDrag(currentItem: AppFolder, dragView: DragView)

    fun openFolder(
        apps: List<Pair<out AppModel, ItemInfo>>,
        dragModel: Int,
        dragIndex: Int,
        folderName: CharSequence,
        isEditable: Boolean,
        isAppDrawer: Boolean,
        iconRect: Rect?,
        aboveView: View?
    )

    /**
     * [view] is the dragged item's own view, or null for a drag from the drawer.
     */
    fun canDrop(view: View?, x: Int, y: Int, sizeParam: ItemSizeParam): Boolean

    fun setEditable(editable: Boolean)
}
