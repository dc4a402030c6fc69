/*
 * Shows the editable app drawer grid and acts as both a drop target and a drag source for app
 * icons and folders. While a drag hovers, it computes the nearest adapter slot and, after a delay,
 * opens an empty placeholder there. Later drop callbacks then fill that slot, merge apps into
 * folders or detach the dragged view. A rectangular clip, with an optional rounded cut-out under
 * the search bar, is rebuilt on size or mode changes and applied in draw. Mutating operations run
 * only while the list is editable, and saveAppList snapshots the adapter items into the database.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Region
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import drop.DefaultDropHandler
import drop.DropHandler
import views.LiveView
import entities.AppInfo
import applist.AppListAdapter
import database.AppDatabase
import payloads.DragPayload
import payloads.EmptyPayload
import payloads.IconDragPayload
import elements.AppElement
import elements.EmptyElement
import elements.FolderElement
import elements.ListElement
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.workspace.AppFolder
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon
import hu.lorvaza.newsfeedlauncher.workspace.DragView
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min
import hu.lorvaza.newsfeedlauncher.models.AppModel
import models.ShortcutModel
import kotlinx.coroutines.launch
import bounds.BoundsProvider
import pg.j_2
import dragdrop.DragTarget
import dragdrop.DropTarget
import utils.ViewUtils

class MainAppList @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppListGrid(context, attributeSet, defStyleAttr), DropTarget, DragTarget {

    /**
     * The currently scheduled placeholder insert; it is kept so a later hover can compare its
     * target position and so it can be removed from the view's message queue.
     */
    private var pendingScroll: DelayedInsertTask? = null
    /**
     * Outer clip for all drawing, rebuilt by updateClipPath.
     */
    private val clipPath = Path()
    /**
     * Rounded shape subtracted from clipPath in draw, only while clipForSearch is set.
     */
    private val searchClipPath = Path()
    private val iconSize: Int
    /**
     * Half the icon size; updateClipPath halves it again, so the clip extends a quarter icon below
     * the view's height.
     */
    private val iconHalfSize: Float
    private val menuBarPadding: Float
    private val menuBarHeight: Float
    private val searchCornerRadius: Float
    private val searchMarginHorizontal: Float

    /**
     * Only the write lock is taken, in saveAppList, around building the snapshot of adapter items.
     */
    private val layoutLock = ReentrantReadWriteLock()

    /**
     * The setter recomputes the clip and redraws only on a real change, so assigning the same
     * value costs nothing.
     */
    var clipForSearch: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                updateClipPath()
                invalidate()
            }
        }

    var clipForEditor: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                updateClipPath()
                invalidate()
            }
        }

    /**
     * Delayed hover action: after the drag rests on one slot long enough, it commits pending
     * adapter changes and opens an empty cell at that slot.
     */
    private class DelayedInsertTask(
        val position: Int,
        private val adapter: AppListAdapter,
        private val recyclerView: MainAppList
    ) :
        Runnable {
        override fun run() {
            adapter.commitChanges()
            // Clamps to the item count so an append slot stays valid, e.g. position 12 with 10
            // items inserts at 10.
            val ps = min(position, adapter.itemCount)
            adapter.replaceItem(ps, EmptyElement())
            // Clears pendingScroll so the next hover is not compared against a task that has
            // already run.
            recyclerView.cancelPendingScroll()
        }
    }

    init {
        val resources = getResources()
        iconSize = resources.getDimensionPixelSize(R.dimen.app_icon_view_default_size)
        iconHalfSize = iconSize / 2f
        this.menuBarPadding =
            resources.getDimension(R.dimen.menu_bar_vertical_padding)
        this.menuBarHeight = resources.getDimension(R.dimen.all_apps_menu_bar_height)
        this.searchCornerRadius =
            resources.getDimension(R.dimen.app_list_search_corner_radius)
        this.searchMarginHorizontal =
            resources.getDimension(R.dimen.menu_bar_search_horizontal_margin)

        // Children are drawn unclipped by the parent, so drag and folder animations can extend
        // past cell bounds; the custom clipPath limits drawing instead.
        clipChildren = false
    }

    /**
     * Does nothing unless editable. Each item becomes an AppInfo with its index as position, and
     * items that toItemInfo cannot convert are skipped. The database write is launched on the
     * application scope, so it finishes after the lock is released.
     */
    override fun saveAppList() {
        if (!isEditable) {
            return
        }
        val lock = layoutLock.writeLock()
        lock.lock()

        val adapter = adapter as AppListAdapter
        val apps = ArrayList<AppInfo>(adapter.itemCount)

        val items = adapter.getItems()
        for (i in 0 until items.size) {
            val appItem = items[i]
            val child = toItemInfo(appItem, i)
            child?.let {
                apps.add(it)
            }
        }

        val appDatabase = AppDatabase.getInstance(context)
        NewsFeedApplication.applicationScope.launch {
            appDatabase.saveApps(-1, apps)
        }
        lock.unlock()
    }

    /**
     * Appends the dragged app to the folder at position and passes the drag view and its rect as
     * payload, so the bound folder view can animate the icon in.
     */
    fun addItemToFolder(position: Int, dragView: DragView, rect: Rect) {
        val adapter = adapter as AppListAdapter
        val folderElement = adapter.getItems()[position] as FolderElement
        val list = folderElement.getApps().toMutableList()
        list.add(dragView.getAppModel())
        folderElement.setApps(list)
        adapter.notifyItemChanged(position, DragPayload(dragView, rect))
    }

    /**
     * Same append without a bounds payload: the folder gets a plain update payload and the dragged
     * view is detached at once.
     */
    fun addItemToFolderAndNotify(position: Int, dragView: DragView) {
        val adapter = adapter as AppListAdapter
        val folderElement = adapter.getItems()[position] as FolderElement
        val list = folderElement.getApps().toMutableList()
        list.add(dragView.getAppModel())
        folderElement.setApps(list)
        adapter.notifyItemChanged(position, "PAYLOAD_UPDATE")
        ViewUtils.removeView(dragView)
    }

    /**
     * Changes both the stored element label and the visible label; nothing happens if the holder
     * has no position or the item there is not a folder.
     */
    override fun renameFolder(appFolder: AppFolder, name: String) {
        if (!isInteractive) {
            return
        }
        val adapter = adapter as AppListAdapter
        val itemPosition = getChildViewHolder(appFolder).k()
        if (itemPosition != RecyclerView.NO_POSITION) {
            val item = adapter.getItems()[itemPosition]

            if (item is FolderElement) {
                item.rename(name)
                appFolder.setLabel(name)
            }
        }
    }

    /**
     * Replaces the target icon with a new folder holding the target app first and the dragged app
     * second. Off-screen targets are swapped without animation and the drag view is dropped;
     * visible ones are replaced animated with the drag view's icon rect as payload.
     */
    override fun createFolder(currentItem: AppIcon, dragView: DragView) {
        if (!isInteractive) {
            return
        }
        val itemPosition = getChildViewHolder(currentItem).k()

        val folderElement =
            FolderElement(
                dragView.getResources().getString(R.string.folder_name),
                listOf(currentItem.getAppModel(), dragView.getAppModel()),
                AppInfo()
            )

        val adapter = adapter as AppListAdapter
        if (isOutsideVisibleRange(itemPosition)) {
            adapter.removeItem(itemPosition)
            adapter.replaceItem(itemPosition, folderElement)
            ViewUtils.removeView(dragView)
        } else {
            adapter.replaceItemAnimated(
                itemPosition,
                folderElement,
                IconDragPayload(dragView, dragView.getIconRect())
            )
        }
    }

    /**
     * The merged list keeps the target folder's apps first, followed by the dragged folder's apps,
     * under the default folder name.
     */
    override fun mergeFolders(currentItem: AppFolder, dragView: AppFolder) {
        if (!isInteractive) {
            return
        }
        val itemPosition = getChildViewHolder(currentItem).k()
        val newList = currentItem.getApps().toMutableList()
        newList.addAll(dragView.getApps())

        val folderElement =
            FolderElement(
                dragView.getResources().getString(R.string.folder_name),
                newList,
                AppInfo()
            )

        val adapter = adapter as AppListAdapter
        adapter.removeItem(itemPosition)
        adapter.replaceItem(itemPosition, folderElement)
        ViewUtils.removeView(dragView)
    }

    /**
     * Hit-tests the center of the given rectangle against each child, with strict inequalities so
     * a center exactly on an edge matches nothing. Children whose holder reports NO_POSITION are
     * passed over.
     */
    override fun findChildAt(x: Int, y: Int, width: Int, height: Int): View? {
        val halfX = x + width / 2
        val halfY = y + height / 2

        for (i in 0 until childCount) {
            val v = getChildAt(i)
            val left = v.x
            val top = v.y

            if (halfX > left && halfX < left + v.width) {
                if (halfY > top && halfY < top + v.height) {
                    // found the view
                    val position = getChildViewHolder(v).n()
                    if (position != RecyclerView.NO_POSITION) {
                        return v
                    }
                }
            }
        }
        return null
    }

    /**
     * Applies clipPath and, in search mode, removes the rounded search shape from it.
     * restoreToCount in finally returns the canvas to its prior state even if drawing throws, and
     * the outer finally always pairs the closing call with the opening one.
     */
    override fun draw(canvas: Canvas) {
        y1.a_2.a("MainAppList draw")
        try {
            val clipCount: Int = canvas.save()
            try {
                canvas.clipPath(clipPath)
                if (clipForSearch) {
                    canvas.clipPath(searchClipPath, Region.Op.DIFFERENCE)
                }
                super.draw(canvas)
            } finally {
                canvas.restoreToCount(clipCount)
            }
        } finally {
            y1.a_2.b()
        }
    }

    /**
     * Schedules a placeholder insert 750 ms ahead when the computed slot differs from the current
     * hover slot. Staying over the slot already pending does not restart the timer; moving to a
     * new slot cancels the old task first.
     */
    override fun onDragHover(view: View, x: Int, y: Int) {
        if (!isInteractive) {
            return
        }
        val adapter = adapter as AppListAdapter
        val hoverPosition = adapter.getHoverPosition()
        val dropPosition = findDropPosition(x, y, adapter.itemCount)
        val scrollTask = pendingScroll
        if (hoverPosition != dropPosition && (scrollTask == null || scrollTask.position != dropPosition)) {
            cancelPendingScroll()
            postDelayed(DelayedInsertTask(dropPosition, adapter, this).also { pendingScroll = it }, 750)
        }
    }

    /**
     * The distance term reduces to the distance from (x, y) to the child's top-left corner. The
     * threshold is half the diagonal of a cell including the decorator height. For example, with a
     * 100x120 child and a 20 px decorator it is hypot(50, 70), about 86: a point 50 px away picks
     * that child, while 100 px away means slot 0 if the child is first, otherwise the end of the
     * list.
     */
    internal fun findDropPosition(x: Int, y: Int, itemCount: Int): Int {
        var closestChild: View? = null
        var closestChildMinimumDistance = Double.MAX_VALUE

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val left = child.x.toInt()
            val top = child.y.toInt()

            val horizontalCenter: Int = left + child.width / 2
            val verticalCenter: Int = top + child.height / 2

            val distance: Double = hypot(
                (x + child.width / 2 - horizontalCenter).toDouble(),
                (y + child.height / 2 - verticalCenter).toDouble()
            )
            if (distance < closestChildMinimumDistance) {
                closestChild = child
                closestChildMinimumDistance = distance
            }
        }
        if (closestChild != null) {
            val thresholdDistance =
                hypot(closestChild.width / 2.0, (closestChild.height + verticalDecorator.getHeight()) / 2.0)
            val adapterPosition = getChildViewHolder(closestChild).n()
            if (adapterPosition != RecyclerView.NO_POSITION) {
                return if (thresholdDistance < closestChildMinimumDistance) {
                    if (adapterPosition == 0) {
                        0
                    } else {
                        adapter!!.itemCount
                    }
                } else {
                    adapterPosition
                }
            }
        }
        // With no usable child this falls back to the end of the list, and a negative count
        // becomes 0.
        return if (itemCount > 0) itemCount else 0
    }

    /**
     * x is used as the adapter index, not a pixel coordinate. An AppIcon view is reused in the new
     * element; any other view is detached and the element is created without an icon.
     */
    override fun insertApp(
        appModel: AppModel,
        x: Int,
        y: Int,
        isDragAndDrop: Boolean,
        pinItemRequest: Boolean,
        bounds: Rect?,
        appIcon: View?
    ) {
        if (!isInteractive) {
            return
        }
        clearAnimations()
        val icon: AppIcon?
        if (appIcon is AppIcon) {
            icon = appIcon
        } else {
            ViewUtils.removeView(appIcon)
            icon = null
        }
        val adapter = adapter as AppListAdapter
        adapter.replaceItem(x, AppElement(model = appModel, appIcon = icon))
        adapter.commitChanges()
    }

    /**
     * Both views must expose bounds, and the drag must be a DragView or folder-on-folder. It
     * counts as on the item when the drag center lies within half the item's width and height of
     * the item center: with a 100 px wide item centered at 150, a drag centered at 190 (dx 40)
     * hits, and at 210 (dx 60) it does not. A hit cancels the pending placeholder insert.
     */
    override fun isDropOnItem(itemInLocation: View, dragItem: View): Boolean {
        if (!isInteractive) {
            return false
        }
        if (!(itemInLocation is BoundsProvider && dragItem is BoundsProvider && (dragItem is DragView || (itemInLocation is AppFolder && dragItem is AppFolder)))) return false
        tempRect.let {
            itemInLocation.getBounds(it)
            val otherRect = tempRectOther
            dragItem.getBounds(otherRect)
            val dx: Int = abs(it.centerX() - otherRect.centerX())
            val dy: Int = abs(it.centerY() - otherRect.centerY())
            if (dx < it.width() / 2 && dy < it.height() / 2) {
                cancelPendingScroll()
                return true
            }
        }
        return false
    }

    override fun onFolderItemDropped(
        currentItem: AppFolder,
        dragView: DragView,
        includeBoundValues: Boolean,
        bounds: Rect?
    ) {
        // Falls back to the non-animated path when bounds are missing or not requested, or when
        // the folder is off-screen. Any exception is printed and swallowed, so a failed drop
        // leaves the adapter as far as it got.
        if (!isInteractive) {
            return
        }
        try {
            val itemPosition = getChildViewHolder(currentItem).k()
            if (!includeBoundValues || bounds == null || isOutsideVisibleRange(itemPosition)) {
                addItemToFolderAndNotify(itemPosition, dragView)
            } else {
                addItemToFolder(itemPosition, dragView, bounds)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A layout manager that is not a GridLayoutManager counts as off-screen, so callers take the
     * non-animated path. With nothing visible, both lookups return NO_POSITION, and every real
     * index falls outside.
     */
    internal fun isOutsideVisibleRange(itemPosition: Int): Boolean {
        val lm = layoutManager as? GridLayoutManager ?: return true

        val firstVisible = lm.findFirstVisibleItemPosition()
        val lastVisible = lm.findLastVisibleItemPosition()

        return !(itemPosition in firstVisible..lastVisible)
    }

    /**
     * Only the folder's first app takes over its cell, animated when visible. An empty folder is
     * simply removed.
     */
    override fun unfoldFolder(appFolder: AppFolder) {
        if (!isEditable) {
            return
        }
        val adapter = adapter as AppListAdapter
        val itemPosition = getChildViewHolder(appFolder).k()
        if (itemPosition != RecyclerView.NO_POSITION) {
            val apps = appFolder.getApps()
            val newElement = apps.firstOrNull()
            if (newElement != null) {
                val element = AppElement(newElement)
                if (isOutsideVisibleRange(itemPosition)) {
                    adapter.removeItem(itemPosition)
                    adapter.replaceItem(itemPosition, element)
                } else {
                    adapter.replaceItemAnimated(itemPosition, element, EmptyPayload())
                }
            } else {
                adapter.removeItem(itemPosition)
            }
        }
    }

    /**
     * Search mode (search set, editor not) starts the rect above the view at -(padding + radius)
     * and cuts a pill of height 2 x radius centered on that top edge. For example, padding 8 and
     * radius 16 give top -24 and a pill from -40 to -8. Otherwise the rect starts at 0 and ends at
     * height, plus a quarter icon unless in editor mode.
     */
    internal fun updateClipPath() {
        val path = clipPath

        path.reset()
        val width: Int = right
        if (clipForSearch && !clipForEditor) {
            val searchPath = searchClipPath

            val bottom = (height + iconHalfSize / 2).toFloat()

            val menuBarPadding = menuBarPadding
            val searchCornerRadius = searchCornerRadius
            val top: Float = -(menuBarPadding + searchCornerRadius)
            val left: Float = searchMarginHorizontal
            val right = (width - searchMarginHorizontal).toFloat()

            path.addRect(0f, top, width.toFloat(), bottom, Path.Direction.CW)
            path.close()

            searchPath.reset()
            searchPath.addRoundRect(
                left,
                top - searchCornerRadius,
                right,
                top + searchCornerRadius,
                searchCornerRadius,
                searchCornerRadius,
                Path.Direction.CW
            )
            searchPath.close()
        } else {
            val bottom =
                if (clipForEditor) height.toFloat() else (height + iconHalfSize / 2).toFloat()
            path.addRect(0f, 0f, width.toFloat(), bottom, Path.Direction.CW)
            path.close()
        }
    }

    /**
     * A pending pre-draw action runs exactly once, on the first pre-draw after the resize; the
     * listener removes itself and clears the field. The clip is rebuilt because it depends on the
     * new size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (pendingPreDrawAction != null) {
            viewTreeObserver.addOnPreDrawListener(object :
                    ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        viewTreeObserver.removeOnPreDrawListener(this)
                        pendingPreDrawAction?.run()
                        pendingPreDrawAction = null
                        return true
                    }
                })
        }
        updateClipPath()
    }

    /**
     * Keeps the slot occupied by an EmptyElement instead of shrinking the list.
     */
    override fun clearItem(view: View) {
        if (!isEditable) {
            return
        }
        val itemPosition = getChildViewHolder(view).k()
        val adapter = adapter as AppListAdapter
        adapter.removeItem(itemPosition)
        adapter.replaceItem(itemPosition, EmptyElement())
        itemAnimator?.k()
    }

    /**
     * Nothing is added to the list; only the launch source view is detached.
     */
    override fun onItemDropped(
        cx: Int,
        cy: Int,
        cellX: Int,
        cellY: Int,
        spanX: Int,
        isDragAndDrop: Boolean,
        dragInfo: AppInfo?,
        location: Rect?,
        launchSource: View?,
        intent: SparseIntArray?
    ) {
        if (launchSource != null) {
            ViewUtils.removeView(launchSource)
        }
    }

    override fun onWidgetDropped(
        appModel: ShortcutModel,
        x: Int,
        y: Int,
        isDragAndDrop: Boolean,
        pinItemRequest: Boolean,
        bounds: Rect?,
        widgetView: View?
    ) {
        if (widgetView != null) {
            ViewUtils.removeView(widgetView)
        }
    }

    /**
     * Commits pending adapter changes and drops any scheduled placeholder, so a cancelled drag
     * leaves no delayed insert behind.
     */
    override fun onDropCancelled() {
        (adapter as AppListAdapter).commitChanges()
        cancelPendingScroll()
    }

    /**
     * Accepts a bounds-providing drag only when it is not centered over an item: the inverse of
     * the isDropOnItem test, so drops between cells are accepted. Empty space (no child found) is
     * accepted too; non-interactive lists, null drags and drags without bounds are refused.
     */
    override fun canAcceptDrop(dragObject: View?, x: Int, y: Int, dragLayerHashCode: Long): Boolean {
        if (isInteractive && dragObject != null) {
            val item = findChildAt(x, y, dragObject.width, dragObject.height)

            if (dragObject is BoundsProvider) {
                return when (item) {
                    is BoundsProvider -> {
                        val itemRect = tempRect
                        val otherRect = tempRectOther
                        item.getBounds(itemRect)
                        dragObject.getBounds(otherRect)
                        val dx: Int = abs(itemRect.centerX() - otherRect.centerX())
                        val dy: Int = abs(itemRect.centerY() - otherRect.centerY())
                        dx >= itemRect.width() / 2 || dy >= itemRect.height() / 2
                    }
                    is LiveView -> true
                    else -> true
                }
            }
        }
        return false
    }

    override val supportsDelayedDrop: Boolean
        get() = true

    /**
     * This grid has no widget cells; reading the value throws.
     */
    override val widgetCellSize: Point
        get() = throw RuntimeException("Unsupported!")

    override fun getDragSpan(dragView: View): Long {
        // packed span of 2 x 2: (2 shl 32) + 2
        return 8589934594L
    }

    /**
     * Puts the adapter slot in the upper 32 bits with 0 below, e.g. slot 3 packs to 12884901888.
     */
    override fun getPackedDropPosition(x: Int, y: Int, dragLayerHashCode: Long): Long {
        val dropItemPosition = findDropPosition(x, y, adapter!!.itemCount).toLong()
        return dropItemPosition shl 32
    }

    /**
     * For example x = 2, y = 5 packs to 8589934597. y is added as a signed value, so the split
     * holds for non-negative y.
     */
    override fun getPackedPosition(x: Int, y: Int, dragLayerHashCode: Long): Long =
        (x.toLong() shl 32) + y

    /**
     * Each entry's c() result is cast to AppModel, and any other type throws ClassCastException. A
     * non-folder source view is detached, while an AppFolder source is handed to the new element;
     * x is the adapter index.
     */
    override fun openFolder(
        apps: List<j_2<*, *>>,
        x: Int,
        y: Int,
        folderName: CharSequence,
        isDragAndDrop: Boolean,
        pinItemRequest: Boolean,
        bounds: Rect?,
        folderItem: View?
    ) {
        if (!isInteractive) {
            return
        }
        clearAnimations()
        if (folderItem != null && folderItem !is AppFolder) {
            // item needs to be removed
            ViewUtils.removeView(folderItem)
        }
        val adapter = adapter as AppListAdapter
        val appModels = ArrayList<AppModel>(apps.size)
        apps.forEach { item ->
            appModels.add(item.c() as AppModel)
        }
        adapter.replaceItem(
            x,
            FolderElement(
                source = (folderItem as? AppFolder),
                label = folderName,
                info = AppInfo(),
                apps = appModels
            )
        )
        adapter.commitChanges()
    }

    /**
     * Also cancels the delayed placeholder, so a drop cannot be followed by a stale insert.
     */
    override fun clearAnimations() {
        cancelPendingScroll()
        val itemAnimator = itemAnimator

        if (itemAnimator != null) {
            itemAnimator.k()
        }
    }

    fun cancelPendingScroll() {
        pendingScroll?.let {
            removeCallbacks(it)
            pendingScroll = null
        }
    }

    /**
     * Enabling adds one icon size of bottom padding and records it in editPadding. Disabling
     * subtracts exactly that recorded amount, so other padding changes in between are kept.
     */
    override var isEditable: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                if (value) {
                    editPadding = iconSize

                    val s: Int = paddingBottom + editPadding
                    setPadding(paddingLeft, paddingTop, paddingRight, s)
                } else {
                    val s: Int = paddingBottom - editPadding
                    setPadding(paddingLeft, paddingTop, paddingRight, s)
                    editPadding = 0
                }
            }
        }

    /**
     * Every mutating drop path checks this; it is the same flag as isEditable.
     */
    val isInteractive: Boolean
        get() = isEditable

    private var pendingPreDrawAction: Runnable? = null

    fun setPendingPreDrawAction(r: Runnable) {
        pendingPreDrawAction = r
    }

    private var editPadding = 0

    /**
     * Replaces the stored app list of the folder model at this holder's position; non-folder items
     * and unresolved positions are left alone.
     */
    fun setFolderApps(appFolder: AppFolder, apps: Array<AppModel>) {
        val adapter = adapter as AppListAdapter
        val itemPosition = getChildViewHolder(appFolder).k()
        if (itemPosition != RecyclerView.NO_POSITION) {
            val item = adapter.getItems()[itemPosition]

            if (item is FolderElement) {
                item.setApps(apps.toList())
            }
        }
    }

    /**
     * Apps get a fresh AppInfo, while folders reuse and mutate their own info object. Folder
     * children are numbered by their index inside the folder, not by list position. Any other
     * element type yields null.
     */
    fun toItemInfo(appItem: ListElement, position: Int): AppInfo? {
        var appInfo: AppInfo? = null
        when (appItem) {
            is AppElement -> {
                appInfo = appItem.getModel().toAppInfo().also {
                    it.setPosition(position)
                    it.setIndex(position)
                }
            }
            is FolderElement -> {
                appInfo = appItem.getInfo().also {
                    // item type of a folder
                    it.setType(389)
                    it.setPosition(position)
                    it.setIndex(position)
                    it.setLabel(appItem.getLabel().toString())
                }

                val children: List<AppModel> = appItem.getApps()
                appInfo.setChildren(ArrayList(children.size))
                for (childIndex in children.indices) {
                    val childInfo = children[childIndex].toAppInfo()
                    childInfo.setPosition(childIndex)
                    appInfo.addChild(childInfo)
                }
            }
        }
        return appInfo
    }

    override fun createDropHandler(): DropHandler = DefaultDropHandler(context)

    companion object {
        // Scratch rects shared by every instance through the companion, refilled on each use by
        // the bounds tests, so no values carry over between calls.
        private val tempRectOther = Rect()
        private val tempRect = Rect()
    }
}
