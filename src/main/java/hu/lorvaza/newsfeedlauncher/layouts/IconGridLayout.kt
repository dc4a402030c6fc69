/*
 * A fixed grid of equal cells in which each child covers the cells named by its layout params; the
 * column and row counts come from the grid size. Children are created by placeItem, which links
 * each view to its stored record through the layout params. From then on moveView, removeItem and
 * the drop handler keep the view and its record in step, and saveItem and deleteItem write the
 * records on a background task. loadItems reads this grid's records in the background, then
 * replaces every child on the main thread. Drags started from long presses come back through
 * onDrag, which sends drops to onItemDropped. While the grid is attached, notification broadcasts
 * refresh the badges of its icons and folders.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import hu.lorvaza.newsfeedlauncher.BroadcastEventReceiver
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData
import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.workspace.AppFolder
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon
import hu.lorvaza.newsfeedlauncher.workspace.AppIconBase
import hu.lorvaza.newsfeedlauncher.workspace.CellSearchResult
import hu.lorvaza.newsfeedlauncher.workspace.DesktopIconListener
import hu.lorvaza.newsfeedlauncher.workspace.DragStartCallback
import hu.lorvaza.newsfeedlauncher.workspace.ItemSizeParam
import hu.lorvaza.newsfeedlauncher.workspace.WorkspaceItem

/**
 * A grid of cells holding app icons and folders (a desktop page or the dock). Items are kept in
 * the WorkspaceDatabase under [workspaceId]; a drop lands in the cell under the finger, on an
 * icon it makes a folder, on a folder it adds to it.
 */
open class IconGridLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    val workspaceId: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr, defStyleRes), View.OnDragListener, FolderContainer,
    BroadcastEventReceiver.BroadcastEventListener {

    /**
     * Read once; the initial grid size comes from its desktop counts.
     */
    val appSettings: AppSettings = AppSettings.getInstance(context)

    /** Columns (x) by rows (y). */
    var gridSize: Point = Point(appSettings.desktopColNum, appSettings.desktopRowNum)
        set(value) {
            // Cell sizes depend on the grid size, so a new size needs a fresh measure and layout.
            field = value
            requestLayout()
        }

    /** Whether the stored items have been shown (by [loadItems]). */
    var restored = false
        /**
         * Only showItems sets it.
         */
        private set

    /** Called with a folder icon that was tapped. */
    var folderOpenListener: ((AppFolder) -> Unit)? = null

    init {
        // The grid listens for drags over itself, so drops anywhere on it reach onDrag.
        setOnDragListener(this)
    }

    /** The badges of the grid's icons and folders follow the notification store while it is shown. */
    private val notificationReceiver = BroadcastEventReceiver(this)

    /**
     * The receiver is registered only while the grid is in a window, and it is unregistered on
     * detach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notificationReceiver.register(context, arrayOf("app.BroadcastEvent.TYPE_HAS_NOTIFICATION_REFRESH", "app.BroadcastEvent.TYPE_NOTIFICATION_FULL_REFRESH"))
    }

    override fun onDetachedFromWindow() {
        notificationReceiver.unregister(context)
        super.onDetachedFromWindow()
    }

    /**
     * Any of the registered actions refreshes every badge; the intent's contents are not read.
     */
    override fun onBroadcastReceived(intent: Intent) {
        for (i in 0 until childCount) {
            when (val child = getChildAt(i)) {
                is AppIcon -> child.refreshNotifications()
                is AppFolder -> child.refreshNotifications()
            }
        }
    }

    /**
     * Integer division. For example, a width of 1080 with no padding over 5 columns gives 216 px;
     * any remainder stays as unused space at the end.
     */
    private val cellWidth: Int
        get() = (width - paddingLeft - paddingRight) / gridSize.x

    /**
     * Unlike the measure pass, this uses getAvailableHeight, which subclasses may reduce.
     */
    private val cellHeight: Int
        get() = getAvailableHeight() / gridSize.y

    /** The size of one cell in pixels; the default icon size until the grid is measured. */
    val iconSize: Point
        get() = if (width > 0 && height > 0) Point(cellWidth, cellHeight) else {
            val size = resources.getDimensionPixelSize(R.dimen.app_icon_view_default_size)
            Point(size, size)
        }

    open fun getAvailableHeight(): Int = height - paddingTop - paddingBottom

    /** Lets a grid pad itself for the system bars; the plain grid ignores them. */
    open fun applySystemInsets(systemInsets: Insets) {
    }

    /**
     * The grid takes the whole size offered and measures each child exactly to its span, for
     * example 2 columns × 216 = 432 px wide.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        val cellWidth = (width - paddingLeft - paddingRight) / gridSize.x
        val cellHeight = (height - paddingTop - paddingBottom) / gridSize.y
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams as LayoutParams
            child.measure(
                MeasureSpec.makeMeasureSpec(cellWidth * lp.spanX, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellHeight * lp.spanY, MeasureSpec.EXACTLY)
            )
        }
    }

    /**
     * A child's position comes only from its cell. Its size was fixed by its span in onMeasure.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams as LayoutParams
            val left = paddingLeft + lp.cellX * cellWidth
            val top = paddingTop + lp.cellY * cellHeight
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }

    /**
     * Only this grid's own params are accepted, so every child can be cast to them in measure,
     * layout and the cell search.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * A null source gives a 0x0 param. The cell starts at (0, 0) with a 1x1 span.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams =
        LayoutParams(p?.width ?: 0, p?.height ?: 0)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams =
        LayoutParams(context, attrs)

    /** The child covering cell ([cellX], [cellY]), if any, other than [ignore]. */
    fun getChildAtCell(cellX: Int, cellY: Int, ignore: View? = null): View? {
        // Checks children in order and returns the first whose span contains the cell. A query
        // outside the grid matches nothing.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams as LayoutParams
            if (child !== ignore && cellX >= lp.cellX && cellX < lp.cellX + lp.spanX &&
                cellY >= lp.cellY && cellY < lp.cellY + lp.spanY
            ) {
                return child
            }
        }
        return null
    }

    /**
     * Whether an item of [sizeParam] cells fits at ([gridX], [gridY]) inside the grid without
     * covering any child other than [view].
     */
    open fun isPlaceable(view: View?, gridX: Int, gridY: Int, sizeParam: ItemSizeParam): Boolean {
        // Bounds are checked before any child is looked at. In a 5x5 grid, gridX 4 with width 2
        // ends at 6, past 5, so it fails.
        if (gridX < 0 || gridY < 0 || gridX + sizeParam.x > gridSize.x || gridY + sizeParam.y > gridSize.y) {
            return false
        }
        for (x in gridX until gridX + sizeParam.x) {
            for (y in gridY until gridY + sizeParam.y) {
                if (getChildAtCell(x, y, view) != null) return false
            }
        }
        return true
    }

    /**
     * The cell search: the free area nearest to the pixel point ([pixelX], [pixelY]), trying the
     * span [spanX] x [spanY] first and shrinking towards [minSpanX] x [minSpanY]. Cells covered by
     * [ignoreView] count as free. The answer goes into [result]; returns whether one was found.
     */
    open fun findVacantCell(
        ignoreView: View?,
        pixelX: Int,
        pixelY: Int,
        minSpanX: Int,
        minSpanY: Int,
        spanX: Int,
        spanY: Int,
        result: CellSearchResult,
    ): Boolean {
        // Cell sizes are in pixels, and candidate areas are scored by the pixel distance from
        // their centre to the point.
        val cellSize = iconSize
        // Width shrinks in the outer loop, so every height at the widest width is tried before the
        // width narrows. If the minimum is larger than the span, only the span itself is tried.
        for (sx in spanX downTo minOf(minSpanX, spanX)) {
            for (sy in spanY downTo minOf(minSpanY, spanY)) {
                val size = ItemSizeParam(sx, sy)
                var best = Long.MAX_VALUE
                // Row-major scan. The strict less-than keeps the first area found on a tie, so the
                // area nearer the top-left wins.
                for (y in 0..gridSize.y - sy) {
                    for (x in 0..gridSize.x - sx) {
                        if (!isPlaceable(ignoreView, x, y, size)) continue
                        // The area's centre is x × cell + half its width. For example, with 100 px
                        // cells, a 1x1 area at (2, 1) and the point (250, 130), the centre is
                        // (250, 150), giving dx 0 and dy 20, so the distance is 400.
                        val dx = (x * cellSize.x + sx * cellSize.x / 2 - pixelX).toLong()
                        val dy = (y * cellSize.y + sy * cellSize.y / 2 - pixelY).toLong()
                        // Computed in Long so the squared pixel distances cannot overflow Int.
                        val distance = dx * dx + dy * dy
                        if (distance < best) {
                            best = distance
                            result.set(true, x, y, sx, sy)
                        }
                    }
                }
                // The first size with any free place wins, even if a smaller size would sit closer
                // to the point.
                if (best != Long.MAX_VALUE) return true
            }
        }
        // On failure, the result holds cell (−1, −1) and a zero span.
        result.set(false, -1, -1, 0, 0)
        return false
    }

    /**
     * Adds a labelled-or-not icon and always stores it. Subclasses can override this to place it
     * differently.
     */
    open fun addApp(
        appModel: AppModel,
        x: Int,
        y: Int,
        showLabel: Boolean,
        scaleUpAnimation: Boolean,
        sourceRect: Rect?,
        view: View?,
    ) {
        placeApp(appModel, x, y, showLabel, true, scaleUpAnimation, sourceRect)
    }

    /**
     * Always stores the new folder.
     */
    open fun addAppsFolder(
        apps: List<Pair<AppModel, WorkspaceItem>>,
        x: Int,
        y: Int,
        folderName: CharSequence,
        animateIconAppearance: Boolean,
        scaleUpAnimation: Boolean,
        sourceRect: Rect?,
        view: View?,
    ) {
        placeAppsFolder(apps, x, y, folderName, animateIconAppearance, true, scaleUpAnimation, sourceRect)
    }

    /**
     * Puts an icon for [appModel] in cell ([x], [y]); with [save] it is written to the database.
     * [sourceRect] is where the icon comes from on screen (not animated here).
     */
    protected fun placeApp(
        appModel: AppModel,
        x: Int,
        y: Int,
        showLabel: Boolean,
        save: Boolean,
        scaleUpAnimation: Boolean,
        sourceRect: Rect?,
    ): AppIcon {
        // A new record with no id, so saving it inserts a row.
        val item = WorkspaceItem().apply {
            type = WorkspaceElementData.VIEW_TYPE_SHORTCUT
            package_name = appModel.componentName.packageName
            activity_name = appModel.componentName.className
        }
        return placeItem(AppIcon(context), item, x, y, save).apply {
            bindModel(appModel, scaleUpAnimation)
            // Clearing the text hides the label; the record is unaffected.
            if (!showLabel) text = null
        }
    }

    protected fun placeAppsFolder(
        apps: List<Pair<AppModel, WorkspaceItem>>,
        x: Int,
        y: Int,
        folderName: CharSequence,
        animateIconAppearance: Boolean,
        save: Boolean,
        scaleUpAnimation: Boolean,
        sourceRect: Rect?,
    ): AppFolder {
        // The folder is given the tap callback here, so folders created by a drop open the same
        // way as loaded ones.
        val folder = AppFolder(context)
        folder.setLabel(folderName.toString())
        folder.setApps(apps)
        folder.openListener = { folderOpenListener?.invoke(it) }
        // The folder's record gets the apps' records as sub-items. saveItem then writes them with
        // this folder's id as their parent.
        folder.folderItem.setSubItems(ArrayList(apps.map { it.second }))
        return placeItem(folder, folder.folderItem, x, y, save).apply {
            if (scaleUpAnimation) bindAnimated(this)
        }
    }

    /**
     * The view starts at zero size and grows to full size.
     */
    private fun bindAnimated(view: View) {
        view.scaleX = 0f
        view.scaleY = 0f
        view.animate().scaleX(1f).scaleY(1f).start()
    }

    /**
     * The common path for every child: fills the record's cell, default 1x1 span and workspace id,
     * then ties the view to the record through its params, so later moves and removals can find
     * the record. The view is added before the save is queued, so it shows at once. Restored items
     * pass save false, since their rows already exist.
     */
    private fun <T : AppIconBase> placeItem(view: T, item: WorkspaceItem, x: Int, y: Int, save: Boolean): T {
        item.pos_x = x
        item.pos_y = y
        if (item.width == null) item.width = 1
        if (item.height == null) item.height = 1
        item.workspace = workspaceId
        view.layoutParams = LayoutParams(0, 0).apply {
            cellX = x
            cellY = y
            spanX = item.width
            spanY = item.height
            this.item = item
        }
        // Icons start drags through their desktop listener. Other views start them on a plain long
        // click.
        if (view is AppIcon) view.listener = DesktopIconListener(::startItemDrag) else view.setOnLongClickListener(::startItemDrag)
        addView(view)
        if (save) saveItem(item)
        return view
    }

    /** A long press on a folder (a move after an app's long press) drags it: it stays hidden in its cell until it is dropped. */
    private fun startItemDrag(view: View): Boolean {
        // The drag carries the callback as local state; onDrag reads it back on every grid.
        val icon = view as AppIconBase
        val callback = DragStartCallback(icon, icon, icon.touchX, icon.touchY, icon)
        val started = androidx.core.view.ViewCompat.startDragAndDrop(icon, null, View.DragShadowBuilder(icon), callback, 0)
        // The view is prepared only when the system accepted the drag.
        if (started) icon.prepareForDrag()
        return started
    }

    /** Writes [item] (and a folder's apps) to the database, inserting it if it has no id yet. */
    fun saveItem(item: WorkspaceItem) {
        // The database work runs in a background task, so the record can change on the main thread
        // meanwhile.
        val dao = (context.applicationContext as NewsFeedApplication).workspaceRepository.workspaceDao()
        TaskRunner.runAsyncSafely(Runnable {
            // Saves of the same record are serialized. A second save waits until the first has
            // stored the new id, and then updates that row instead of inserting a second one.
            synchronized(item) {
                // The parent is written first, so its id exists before the children are linked to
                // it.
                if (item.id == null) item.setId(dao.insert(item)) else dao.update(item)
                for (child in item.subItems) {
                    child.parent_id = item.id
                    child.workspace = item.workspace
                    if (child.id == null) child.id = dao.insert(child) else dao.update(child)
                }
            }
        })
    }

    /** Removes [view] from the grid and its record from the database. */
    fun removeItem(view: View) {
        // Views without grid params are removed from the grid, but nothing is deleted.
        val item = (view.layoutParams as? LayoutParams)?.item
        removeView(view)
        if (item != null) deleteItem(item)
    }

    /** Deletes [item]'s record (and a folder's records of its apps) from the database. */
    fun deleteItem(item: WorkspaceItem) {
        val dao = (context.applicationContext as NewsFeedApplication).workspaceRepository.workspaceDao()
        TaskRunner.runAsyncSafely(Runnable {
            // Only records that were ever inserted, and so have an id, are deleted.
            for (child in item.subItems) {
                if (child.id != null) dao.delete(child)
            }
            if (item.id != null) dao.delete(item)
        })
    }

    /** Shows the current contents of the folders and icons, e.g. after a folder popup changed them. */
    override fun refresh() {
        // Folders reload the apps they report with their data, and icons redraw their icon.
        for (i in 0 until childCount) {
            when (val child = getChildAt(i)) {
                is AppFolder -> child.setApps(child.getAppListWithData())
                is AppIcon -> child.refreshIcon()
            }
        }
    }

    /** Moves a child of this grid to cell ([x], [y]) and saves the new place. */
    fun moveView(view: View, x: Int, y: Int) {
        // The params and the record are changed together, so the view and its stored place stay
        // the same.
        val lp = view.layoutParams as LayoutParams
        lp.cellX = x
        lp.cellY = y
        lp.item?.let {
            it.pos_x = x
            it.pos_y = y
            saveItem(it)
        }
        // A new layout pass moves the view to the new cell.
        requestLayout()
    }

    /**
     * Reads this grid's items from the database and shows those whose apps are in [apps].
     * Runs the query off the main thread; the views are added on it.
     */
    fun loadItems(apps: List<AppModel>) {
        val dao = (context.applicationContext as NewsFeedApplication).workspaceRepository.workspaceDao()
        TaskRunner.runAsyncSafely(Runnable {
            // Runs on a background task. Folders get their children by parent id before anything
            // is shown.
            val items = dao.findByWorkspaceId(workspaceId)
            items.filter { it.type == WorkspaceElementData.VIEW_TYPE_FOLDER }
                .forEach { folder -> folder.setSubItems(ArrayList(dao.findByParentId(folder.id))) }
            // Views may only be touched on the main thread, so showing the items is posted back
            // there.
            TaskRunner.runOnUiThread(Runnable { showItems(items, apps) })
        })
    }

    /**
     * Matches on package and activity name. The first match wins.
     */
    private fun findApp(item: WorkspaceItem, apps: List<AppModel>): AppModel? =
        apps.firstOrNull {
            it.componentName.packageName == item.package_name && it.componentName.className == item.activity_name
        }

    private fun showItems(items: List<WorkspaceItem>, apps: List<AppModel>) {
        // Every existing child is cleared first, so a second load replaces the grid's views
        // instead of duplicating them.
        removeAllViews()
        restored = true
        for (item in items) {
            // Records with no stored cell are not shown.
            val x = item.pos_x ?: continue
            val y = item.pos_y ?: continue
            if (item.type == WorkspaceElementData.VIEW_TYPE_FOLDER) {
                // A folder's apps keep their order in it in pos_x.
                val folderApps = item.subItems.sortedBy { it.pos_x ?: 0 }.mapNotNull { child -> findApp(child, apps)?.let { it to child } }
                // save is false because the folder row already exists.
                val folder = placeItem(AppFolder(context), item, x, y, false)
                // The folder now writes back to the loaded record, so later saves update this row
                // instead of inserting a new folder.
                folder.folderItem = item
                folder.setLabel(item.name ?: "")
                folder.setApps(folderApps)
                folder.openListener = { folderOpenListener?.invoke(it) }
            } else if (item.type == WorkspaceElementData.VIEW_TYPE_WIDGET) {
                placeWidgetItem(item)
            } else {
                // An icon whose app is not in the list is skipped. Its record stays in the
                // database.
                val app = findApp(item, apps) ?: continue
                placeItem(AppIcon(context), item, x, y, false).apply {
                    bindModel(app)
                    refreshNotifications()
                }
            }
        }
        // Runs after every item, including widgets, has been handed out.
        onItemsShown()
    }

    /** Shows a stored widget; a grid without widgets (the dock) skips it. */
    protected open fun placeWidgetItem(item: WorkspaceItem) {
    }

    /** Called once the stored items have replaced this grid's views, e.g. to add fixed views back. */
    protected open fun onItemsShown() {
    }

    /** The cell under the pixel point ([x], [y]) of this view, clamped into the grid. */
    fun getCellAt(x: Float, y: Float): Point {
        // Out-of-grid points are pulled to the nearest edge cell. With 216 px cells and 5 columns,
        // x 1100 gives 5, which becomes 4.
        val cellX = ((x - paddingLeft) / cellWidth).toInt().coerceIn(0, gridSize.x - 1)
        val cellY = ((y - paddingTop) / cellHeight).toInt().coerceIn(0, gridSize.y - 1)
        return Point(cellX, cellY)
    }

    override fun onDrag(v: View, event: DragEvent): Boolean {
        // A drag whose local state is not a DragStartCallback is refused from the start, so this
        // grid gets no more events for it.
        val callback = event.localState as? DragStartCallback ?: return false
        when (event.action) {
            // Returning true here is what makes the drop and end events arrive later.
            DragEvent.ACTION_DRAG_STARTED -> return true
            DragEvent.ACTION_DROP -> return onItemDropped(callback, event.x, event.y)
            // Drag-ended reaches every grid that accepted the start, and the item is shown again
            // whether the drop succeeded or not.
            DragEvent.ACTION_DRAG_ENDED -> (callback.item as? View)?.visibility = View.VISIBLE
        }
        return true
    }

    /**
     * Drops the app carried by [callback] at the pixel point ([x], [y]): onto a free cell it is
     * placed there, onto an icon both become a folder, onto a folder it joins it.
     */
    open fun onItemDropped(callback: DragStartCallback, x: Float, y: Float): Boolean {
        // Returning false tells the system the drop failed.
        val dragged = callback.dragView as? AppIconBase ?: return false
        val source = callback.item as? View
        val cell = getCellAt(x, y)
        // The dragged item itself is ignored. Dropping it back on its own cell counts as an empty
        // cell, and it is moved in place.
        val target = getChildAtCell(cell.x, cell.y, source)
        if (target == null) {
            if (!isPlaceable(source, cell.x, cell.y, ItemSizeParam(1, 1))) return false
            // Inside the same grid the existing record is moved. From another grid the old record
            // is deleted, and a new icon with a new record is added here.
            if (source != null && source.parent === this) {
                moveView(source, cell.x, cell.y)
            } else {
                // A folder moves only within its own grid.
                if (!dragged.hasAppModel) return false
                (source?.parent as? IconGridLayout)?.removeItem(source)
                addApp(dragged.appModel, cell.x, cell.y, true, true, null, null)
            }
            return true
        }
        // Only an icon or a folder takes an app (a widget's cells do not).
        if (!dragged.hasAppModel || source is AppFolder || (target !is AppIcon && target !is AppFolder)) return false
        // From here the target is an icon or a folder. The source's record is removed before the
        // app joins the target.
        val app = dragged.appModel
        (source?.parent as? IconGridLayout)?.removeItem(source)
        // The joining app always gets a fresh record; it is inserted when its folder is saved.
        val childItem = WorkspaceItem().apply {
            type = WorkspaceElementData.VIEW_TYPE_SHORTCUT
            package_name = app.componentName.packageName
            activity_name = app.componentName.className
        }
        when (target) {
            is AppFolder -> {
                target.addApp(app to childItem)
                target.folderItem.addSubItem(childItem)
                // Saving the folder record writes the new child with the folder's id as its
                // parent.
                saveItem(target.folderItem)
            }
            is AppIcon -> {
                // The target's cell is read before removeItem drops the view and its params.
                val lp = target.layoutParams as LayoutParams
                val targetApp = target.appModel
                removeItem(target)
                // The target's old record was just deleted, so its app gets a fresh record too.
                // Both then become children of an unnamed new folder in the same cell.
                val folderApps = listOf(targetApp to WorkspaceItem().apply {
                    type = WorkspaceElementData.VIEW_TYPE_SHORTCUT
                    package_name = targetApp.componentName.packageName
                    activity_name = targetApp.componentName.className
                }, app to childItem)
                placeAppsFolder(folderApps, lp.cellX, lp.cellY, "", true, true, true, null)
            }
            else -> return false
        }
        return true
    }

    /** Where a child sits in the grid: its cell, its span in cells and its stored record. */
    open class LayoutParams : ViewGroup.LayoutParams {
        /**
         * Defaults are cell (0, 0) and a 1x1 span.
         */
        var cellX = 0
        var cellY = 0
        var spanX = 1
        var spanY = 1
        /**
         * The stored record behind the view. It is null for views added without placeItem, and
         * those are never saved or deleted.
         */
        var item: WorkspaceItem? = null

        constructor(width: Int, height: Int) : super(width, height)
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

        fun setColumn(column: Int) {
            cellX = column
        }

        fun setRow(row: Int) {
            cellY = row
        }
    }
}
