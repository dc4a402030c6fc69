/*
 * Implements the editable main app grid of the launcher's app drawer, acting as both a general
 * drop target and a folder drop target. Drag callbacks keep placeholder elements in the
 * AppListAdapter in step with the pointer, and a delayed PendingScrollRunnable moves the
 * placeholder once the pointer rests. Drops then turn into AppElement or FolderElement entries, or
 * into folder create, merge, add, rename and dissolve operations. Most mutating callbacks do
 * nothing unless setEditable(true) was called first. saveItems converts the adapter contents into
 * WorkspaceItem records and writes them to the WorkspaceRepository on a coroutine, skipping the
 * write while a work profile is unavailable.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer.mainAppList

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.appDrawer.AppListGrid
import hu.lorvaza.newsfeedlauncher.workspace.AppFolder
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.abs
import kotlin.math.hypot
import kotlinx.coroutines.launch
import unnamed.AddToFolderPayload
import unnamed.AppDragView
import unnamed.AppElement
import unnamed.AppListAdapter
import hu.lorvaza.newsfeedlauncher.models.AppModel
import unnamed.BundleUtils
import unnamed.DefaultLocalColorExtractorFactory
import unnamed.DropPositionResult
import unnamed.DropTarget
import unnamed.FolderCreatePayload
import unnamed.FolderDissolvePayload
import unnamed.FolderDropTarget
import unnamed.FolderElement
import unnamed.IconBoundsProvider
import unnamed.ListElement
import unnamed.LocalColorExtractorFactory
import unnamed.PlaceholderElement
import unnamed.ProfileInfo
import unnamed.UserProfileProvider
import unnamed.UserProfileUtils
import unnamed.WorkspaceDropItem
import unnamed.WorkspaceItem
import unnamed.WorkspaceRepository
import unnamed.app
import unnamed.if_
import unnamed.mk0
import unnamed.mu2
import unnamed.onNextPreDraw
import unnamed.removeFromParent

/**
 * Grid view that hosts app and folder cells and decides where dragged icons land. It assumes its
 * adapter is an AppListAdapter, since almost every callback casts to it.
 */
class MainAppList @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppListGrid(context, attrs, defStyle),
    DropTarget, FolderDropTarget {

    /**
     * Public read/write lock; saveItems holds the write side while it snapshots the adapter items.
     */
    @JvmField
    val lock = ReentrantReadWriteLock()

    /**
     * Pixel size of one app icon cell, which is also the extra bottom padding added while editing.
     */
    @JvmField
    val appIconDefaultSize: Int =
        resources.getDimensionPixelSize(R.dimen.app_icon_view_default_size)

    /**
     * Bottom padding that setEditable added, remembered so that exactly that amount is removed
     * again later.
     */
    private var editPaddingExtra = 0
    private var editable: Boolean = false

    private lateinit var userProfileProvider: UserProfileProvider
    private lateinit var workspaceRepository: WorkspaceRepository

    @JvmField
    var workProfile: ProfileInfo? = null

    /**
     * Work-profile disabler height already folded into the bottom padding, so each resize only
     * applies the difference.
     */
    private var editBottomPadding = 0
    private var workProfileDisablerHeight = 0

    /**
     * Delayed placeholder move that is currently posted, or null; only one is kept at a time.
     */
    @JvmField
    var pendingScroll: PendingScrollRunnable? = null

    /**
     * Fast scroll that was requested; it only takes effect while shouldDrawFastScroll is also
     * true.
     */
    private var fastScrollEnabled: Boolean = true
    private var shouldDrawFastScroll: Boolean = true

    override val supportsDelayedDrop = true
    override val localColorExtractorFactory: LocalColorExtractorFactory = DefaultLocalColorExtractorFactory

    /**
     * One-shot action run on the next pre-draw after a size change, then cleared.
     */
    @JvmField
    var pendingAction: Runnable? = null

    /**
     * Takes the profile provider and repository from the application-level object obtained from
     * the context.
     */
    init {
        isInEditMode
        val nf = context.app()
        userProfileProvider = nf.userProfileProvider
        workspaceRepository = nf.workspaceRepository
    }

    /**
     * Records the request and recomputes the effective state, so a request made while drawing is
     * suppressed is applied later.
     */
    override fun setFastScrollEnabled(enabled: Boolean) {
        this.fastScrollEnabled = enabled
        updateFastScrollState()
    }

    /**
     * The effective state is the AND of both flags, so with shouldDrawFastScroll false, enabling
     * fast scroll changes nothing visible.
     */
    fun updateFastScrollState() {
        super.setFastScrollEnabled(shouldDrawFastScroll && fastScrollEnabled)
    }

    /**
     * Returns the requested flag, not the effective one passed to the superclass.
     */
    override fun getFastScrollEnabled(): Boolean = fastScrollEnabled

    fun isEditable(): Boolean {
        return isEditingEnabled()
    }

    /**
     * Returns an insertion index for a point near the children. It uses the nearest child's index,
     * clamped to 0 or the end when the point is too far from every child; with no usable child it
     * returns fallback, or 0 when fallback is zero or negative.
     */
    fun findNearestDropPosition(left: Int, top: Int, fallback: Int): Int {
        val childCount = this.childCount
        var nearestChild: View? = null
        var minDistance = Double.MAX_VALUE

        // find the nearest item from the point of interest
        for (i in 0 until childCount) {
            val child = this.getChildAt(i)
            val childLeft = child.x.toInt()
            val childTop = child.y.toInt()
            val childCenterX = childLeft + child.width / 2
            val childCenterY = childTop + child.height / 2
            // The half-size terms cancel, so this is the distance between the point and the
            // child's top-left corner, scaled by that child.
            val distance = hypot(
                ((left + child.width / 2) - childCenterX).toDouble(), // dx
                ((top + child.height / 2) - childCenterY).toDouble() // dy
            )
            if (distance < minDistance) {
                nearestChild = child
                minDistance = distance
            }
        }

        if (nearestChild != null) {
            // Threshold of half a cell diagonal including row spacing. For a 100x100 cell with 20
            // px spacing it is hypot(50, 60) ≈ 78.1, so a nearest child 90 px away counts as too
            // far.
            val distance = hypot(
                nearestChild.width / 2.0,
                (nearestChild.height + this.verticalDecorator.spacing) / 2.0
            )

            var position = getChildViewHolder(nearestChild).n()

            if (position != RecyclerView.NO_POSITION) {
                // When the point is too far, index 0 stays at 0 and any other index becomes the
                // item count. With 10 items and a nearest index of 4, the result is 10, an append
                // at the end.
                if (distance < minDistance) {
                    position = if (position == 0) 0 else adapter!!.itemCount
                }

                return position
            }
        }

        if (fallback > 0) {
            return fallback
        }

        return 0
    }

    /**
     * Treats the incoming value as a target list index. When it differs from the current
     * placeholder index, it schedules a placeholder move instead of moving the placeholder at
     * once.
     */
    override fun onDragPositionChanged(l: View, left: Int, top: Int, w: Int, h: Int) {
        if (!isEditable()) {
            return
        }
        val childAdapter = adapter as AppListAdapter

        val lastAt = childAdapter.placeholderPosition

        val pendingScroll = pendingScroll

        // Skips rescheduling when a move to the same index is already pending, so steady small
        // moves do not keep resetting the delay.
        if (lastAt != left && (pendingScroll == null || pendingScroll.position != left)) {
            cancelPendingScroll()
            this.pendingScroll =
                PendingScrollRunnable(
                    left,
                    childAdapter,
                    host = this
                )
            // The 750 ms delay means the placeholder only moves once the pointer rests over one
            // index.
            this.postDelayed(this.pendingScroll, 750L)
        }
    }

    /**
     * Reports whether the dragged view sits on another icon, which is the condition for creating
     * or merging a folder instead of reordering.
     */
    override fun isOverDropTarget(l: View, cell: View): Boolean {
        if (!isEditable()) {
            return false
        }
        if (l is IconBoundsProvider && cell is IconBoundsProvider) {
            // Only a dragged app, or a folder dragged onto a folder, can count as being over a
            // target.
            if (cell is AppDragView || l is AppFolder && cell is AppFolder) {
                // Uses the shared scratch rectangles from the companion object, so these bounds
                // are only valid until the next such call.
                val r1 = firstBounds
                val r2 = secondBounds

                l.getIconBounds(r1)
                cell.getIconBounds(r2)
                val vDistance = abs(r1.centerX() - r2.centerX())
                val hDistance = abs(r1.centerY() - r2.centerY())
                // On target when both center offsets are under half of the first view's icon width
                // and height. With a 60 px icon, centers 29 px apart horizontally still count,
                // while 30 px do not.
                if (vDistance < r1.width() / 2 && hDistance < r1.height() / 2) {
                    // Stops any pending placeholder move so the grid does not reflow under the
                    // hovered target.
                    cancelPendingScroll()
                    return true
                }
            }
        }
        return false
    }

    /**
     * Fills the result with either no move, when the drag rests on an icon, or a move to the
     * nearest index with a 2 by 2 span.
     */
    override fun computeDropPosition(l: View, cX: Int, cY: Int, pX: Int, pY: Int, w: Int, h: Int, horizontal: DropPositionResult) {
        if (!isEditable()) {
            return
        }
        if (l is IconBoundsProvider) {
            // Passing the drag view's size makes findViewAt test the drag view's center point.
            val dropView = findViewAt(cX, cY, l.getWidth(), l.getHeight())

            if (dropView is IconBoundsProvider) {
                val dropSourceRect = firstBounds
                val dropTargetRect = secondBounds

                // The rectangle names are reversed relative to their sources, but the center test
                // only uses their difference, so the result holds either way.
                dropView.getIconBounds(dropSourceRect)
                l.getIconBounds(dropTargetRect)

                val hDist = abs(dropSourceRect.centerX() - dropTargetRect.centerX())
                val vDist = abs(dropSourceRect.centerY() - dropTargetRect.centerY())
                val isOnDropTarget =
                    hDist < (dropSourceRect.width() / 2) && vDist < (dropSourceRect.height() / 2)

                if (isOnDropTarget) {
                    horizontal.shouldMove = false
                    return
                }
            }

            // The item count is the fallback, so a drop that matches no child appends at the end.
            horizontal.shouldMove = true
            val newDropPosition: Int =
                findNearestDropPosition(cX, cY, adapter!!.itemCount)
            horizontal.position = newDropPosition
            horizontal.spanX = 2
            horizontal.spanY = 2
        }
    }

    override fun findViewAt(x: Int, y: Int, w: Int, h: Int): View? {
        // integer halves, as the cell sizes are whole pixels
        val fx = (x + w / 2).toFloat()
        val fy = (y + h / 2).toFloat()

        val childCount = this.childCount
        for (i in 0 until childCount) {
            val child = this.getChildAt(i)

            val left = child.x
            val top = child.y

            // Bounds are exclusive, so a point exactly on a child's edge matches no child.
            if (fx > left &&
                fx < left + child.width &&
                fy > top &&
                fy < top + child.height
            ) {
                // Children without a valid adapter index are passed over, so the search may go on
                // to a later child.
                if (getChildViewHolder(child).n() != RecyclerView.NO_POSITION) {
                    return child
                }
            }
        }
        return null
    }

    /**
     * Any view handed in is only detached; the list is not changed.
     */
    override fun onItemDropped(d: WorkspaceDropItem, i: Int, i1: Int, j: Boolean, k: Boolean, r: Rect, v: View?) {
        if (v != null) v.removeFromParent()
    }

    /**
     * The first integer is used directly as the adapter insertion index.
     */
    override fun onAppDropped(app: AppModel, cX: Int, cY: Int, z: Boolean, z1: Boolean, r: Rect, v: View) {
        if (!isEditable()) {
            return
        }
        // Ends the drag first so a pending placeholder move cannot fire after the insert.
        finishDrag()

        // An AppIcon view is reused for the new element; any other view is detached and the
        // element gets no icon.
        val icon: AppIcon? = if (v is AppIcon) {
            v
        } else {
            v.removeFromParent()
            null
        }

        val childAdapter = adapter as AppListAdapter
        childAdapter.insertItem(cX, AppElement(app, icon))
        // Placeholders are cleared after inserting the element.
        childAdapter.removePlaceholders()
    }

    fun getShouldDrawFastScroll(): Boolean {
        return this.shouldDrawFastScroll
    }

    /**
     * This grid only holds 2 by 2 app cells and has no widget cell size, so the call always
     * throws.
     */
    override fun getWidgetCellSize(): Point {
        throw RuntimeException("Unsupported!")
    }

    fun setShouldDrawFastScroll(shouldDraw: Boolean) {
        if (this.shouldDrawFastScroll != shouldDraw) {
            this.shouldDrawFastScroll = shouldDraw
            updateFastScrollState()
        }
    }

    /**
     * A pending action is deferred to the next pre-draw, so it runs after the new size has been
     * laid out.
     */
    override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(width, height, oldw, oldh)
        if (pendingAction != null) {
            onNextPreDraw { consumePendingAction(this, it) }
        }
    }

    /**
     * Adds the dragged app to the folder, animating only when requested, a source rectangle exists
     * and the folder is on screen.
     */
    override fun addToFolder(f: AppFolder, t: AppDragView, z: Boolean, r: Rect?) {
        if (!isEditable()) {
            return
        }
        try {
            val folderPosition = getChildViewHolder(f).k()
            if (z && r != null && !isPositionOffscreen(folderPosition)) {
                addAppToFolderAnimated(position = folderPosition, t, r)
            } else {
                addAppToFolder(position = folderPosition, t)
            }
        } catch (e: Exception) {
            // Any exception, such as the folder slot not holding a FolderElement, is printed and
            // the drag is otherwise ignored.
            e.printStackTrace()
        }
    }

    /**
     * Packs a span of 2 into both 32-bit halves, giving 8589934594, the same 2 by 2 span used in
     * computeDropPosition.
     */
    override fun getItemSpan(v: View): Long {
        return (2L shl 32) + 2L
    }

    /**
     * Swaps the dragged item for a placeholder at the same index, so its slot stays reserved
     * during the drag.
     */
    override fun onDragStarted(v: View) {
        if (!isEditingEnabled()) {
            return
        }
        val position = getChildViewHolder(v).k()
        val childAdapter = adapter as AppListAdapter
        childAdapter.removeItem(position)
        childAdapter.insertItem(position, PlaceholderElement())
        itemAnimator?.k()
    }

    /**
     * Renames only when the folder's slot holds a FolderElement, updating both the stored name and
     * the visible label.
     */
    override fun onFolderRenamed(f: AppFolder, newTitle: String) {
        if (!isEditable()) {
            return
        }
        val childAdapter = adapter as AppListAdapter
        val folderPosition = getChildViewHolder(f).k()
        if (folderPosition != RecyclerView.NO_POSITION) {
            (childAdapter.items[folderPosition] as? FolderElement)?.also {
                it.name = newTitle
                f.setLabel(newTitle)
            }
        }
    }

    /**
     * Replaces folder f with a new folder holding f's apps followed by l's apps, under the default
     * folder name.
     */
    override fun mergeFolders(f: AppFolder, l: AppFolder) {
        if (!isEditable()) {
            return
        }
        val folderPosition = getChildViewHolder(f).k()
        // Turn items in to a new folder
        val apps: MutableList<AppModel> = f.getApps().toMutableList()
        // Order is kept, so the apps of f come first, then those of l.
        apps.addAll(l.getApps())

        val msg = l.resources.getString(R.string.folder_name)
        val destination =
            FolderElement(
                msg,
                apps,
                WorkspaceItem()
            )

        val childAdapter = adapter as AppListAdapter
        childAdapter.removeItem(folderPosition)
        childAdapter.insertItem(folderPosition, destination)
        // Detaches l's view once the merged folder has taken f's slot.
        l.removeFromParent()
    }

    override fun isEditingEnabled(): Boolean {
        return editable
    }

    /**
     * Turns a folder back into an app, keeping only its first app, or removes the slot entirely
     * when the folder is empty.
     */
    override fun onFolderDissolved(f: AppFolder) {
        if (!isEditingEnabled()) {
            return
        }
        val childAdapter = adapter as AppListAdapter
        val folderPosition = getChildViewHolder(f).k()
        if (folderPosition == RecyclerView.NO_POSITION) {
            return
        }
        val singleApp: AppModel? = f.getApps()
            .firstOrNull()

        if (singleApp != null) {
            val appAsListItem = AppElement(singleApp)

            // An off-screen folder is swapped by remove and insert; a visible one is replaced with
            // a dissolve payload so its cell can animate.
            if (isPositionOffscreen(folderPosition)) {
                childAdapter.removeItem(folderPosition)
                childAdapter.insertItem(folderPosition, appAsListItem)
            } else {
                childAdapter.replaceItem(folderPosition, appAsListItem, FolderDissolvePayload())
            }
        } else {
            childAdapter.removeItem(folderPosition)
        }
    }

    /**
     * Inserts a dropped folder at the index given by cX and clears placeholders. When a workspace
     * item is supplied it is kept, and a dropped AppFolder view is reused.
     */
    override fun onFolderDropped(
        list: MutableList<mu2>,
        cX: Int,
        cY: Int,
        name: CharSequence,
        z: Boolean,
        z1: Boolean,
        workspaceItem: WorkspaceItem?,
        r: Rect,
        v: View?
    ) {
        if (!isEditable()) {
            return
        }
        finishDrag()

        // Only a non-folder view is detached; an AppFolder view is handed on to the new
        // FolderElement instead.
        if (v != null && v !is AppFolder) {
            v.removeFromParent()
        }

        val childAdapter = adapter as AppListAdapter
        // Each entry's value must be an AppModel, or the cast throws ClassCastException.
        val apps = list.map { (it.c() as AppModel) }
        val folderData = FolderElement(
            name,
            apps,
            workspaceItem ?: WorkspaceItem(),
            v as? AppFolder
        )
        childAdapter.insertItem(cX, folderData)
        childAdapter.removePlaceholders()
    }

    /**
     * Replaces the target icon's slot with a new folder holding the target app first and the
     * dragged app second.
     */
    override fun createFolder(v: AppIcon, t: AppDragView) {
        if (!isEditable()) {
            return
        }
        val position = getChildViewHolder(v).k()
        val label = t.resources.getString(R.string.folder_name)
        val folderData: ListElement =
            FolderElement(
                label,
                mutableListOf(v.getAppModel(), t.appModel),
                WorkspaceItem()
            )
        val childAdapter = adapter as AppListAdapter
        // Off screen, the swap is immediate and the drag view is detached here. On screen, the
        // payload carries the drag view and its rectangle, and the view is not detached here.
        if (isPositionOffscreen(position)) {
            childAdapter.removeItem(position)
            childAdapter.insertItem(position, folderData)
            t.removeFromParent()
        } else {
            childAdapter.replaceItem(position, folderData, FolderCreatePayload(t, t.iconRect))
        }
    }

    /**
     * Toggling editing adds or removes one icon height of bottom padding. With a 48 px icon and 16
     * px padding, enabling gives 64 and disabling returns to 16.
     */
    override fun setEditable(z: Boolean) {
        if (editable != z) {
            editable = z
            val paddingBottom: Int
            if (z) {
                editPaddingExtra = appIconDefaultSize
                paddingBottom = this.paddingBottom + editPaddingExtra
            } else {
                val myExtra = editPaddingExtra
                editPaddingExtra = 0
                paddingBottom = this.paddingBottom - myExtra
            }
            setPadding(
                this.paddingLeft,
                this.paddingTop,
                this.paddingRight,
                paddingBottom
            )
        }
    }

    /**
     * Converts the adapter contents into WorkspaceItem records and hands them to the repository,
     * only while editing is enabled.
     */
    override fun saveItems() {
        if (!isEditingEnabled()) {
            return
        }

        val profile = workProfile
        // Nothing is written while a work profile is unavailable.
        if (profile != null && profile.isWorkProfile) {
            if (userProfileProvider.isProfileUnavailable(
                    context,
                    profile.userHandle,
                    false
                )
            ) {
                return
            }
        }

        // The write lock only covers building the snapshot; the repository write is launched
        // asynchronously and can finish after the unlock.
        val writeLock = lock.writeLock()
        writeLock.lock()

        val adapter = adapter as AppListAdapter
        val applist =
            ArrayList<WorkspaceItem>(adapter.itemCount)

        val items: List<ListElement> = adapter.items
        val len = items.size
        // Indexes count every adapter slot, including those that map to null. For example, app,
        // placeholder, folder gives stored positions 0 and 2.
        for (i in 0 until len) {
            val item = items[i]
            val workspaceItem = item.toWorkspaceItem(index = i)
            if (workspaceItem != null) {
                applist.add(workspaceItem)
            }
        }

        val workspaceRepository = workspaceRepository
        if_.a.launch(mk0.b()) {
            workspaceRepository.updateAppListItems(
                UserProfileUtils.getUserHandle(profile),
                applist
            )
        }

        writeLock.unlock()
    }

    /**
     * Counts a position as off screen when it lies outside the range given by the layout manager.
     * Without a GridLayoutManager every position counts as off screen, which selects the
     * non-animated paths.
     */
    fun isPositionOffscreen(position: Int): Boolean {
        val layoutManager = layoutManager as? GridLayoutManager ?: return true
        val firstVisibleAt = layoutManager.e2()
        val lastVisibleAt = layoutManager.h2()
        return position < firstVisibleAt || position > lastVisibleAt
    }

    /**
     * Maps an app or folder element to a WorkspaceItem positioned and ranked by its list index;
     * any other element yields null.
     */
    fun ListElement.toWorkspaceItem(index: Int): WorkspaceItem? {
        return when (this) {
            is AppElement -> {
                var workspaceItem: WorkspaceItem? = null
                this.app.createWorkspaceItem()
                    .also {
                        val position = index
                        workspaceItem = it
                        it.position = position
                        it.rank = position
                    }
                workspaceItem
            }

            is FolderElement -> {
                var workspaceItem: WorkspaceItem? = null
                // The folder's own WorkspaceItem is reused and changed in place rather than
                // copied.
                this.workspaceItem
                    .also {
                        val workspaceId = 389
                        val position = index

                        workspaceItem = it
                        it.workspaceId = workspaceId
                        it.position = position
                        it.rank = position

                        it.setLabel(this.name.toString())
                        val apps = this.apps
                        val list = ArrayList<WorkspaceItem>(apps.size)
                        // Children are rebuilt from the current app list, each positioned by its
                        // index inside the folder; the loop variable shadows the outer index,
                        // which was already captured.
                        it.setChildren(list)
                        val appsSize = apps.size
                        for (index in 0 until appsSize) {
                            val workspaceItem = apps[index].createWorkspaceItem()
                            workspaceItem.position = index
                            it.addChild(workspaceItem)
                        }
                    }

                workspaceItem
            }

            else -> null
        }
    }

    fun setPendingAction(pendingAction: Runnable?) {
        this.pendingAction = pendingAction
    }

    /**
     * Removes the posted runnable and clears the field, so a later drag event can schedule a new
     * move.
     */
    fun cancelPendingScroll() {
        pendingScroll?.let {
            removeCallbacks(it)
            pendingScroll = null
        }
    }

    /**
     * Replaces the folder element's apps without notifying the adapter, so the visible cell is not
     * refreshed by this call.
     */
    fun setFolderApps(folder: AppFolder, apps: Array<AppModel>) {
        val adapter = adapter as AppListAdapter
        val folderPosition = getChildViewHolder(folder).k()

        if (folderPosition != RecyclerView.NO_POSITION) {
            val folderData: FolderElement? =
                adapter.items[folderPosition] as? FolderElement
            folderData?.apply {
                this.apps = apps.toList()
            }
        }
    }

    /**
     * Appends the dragged app and notifies with a payload carrying the drag view and its
     * rectangle. The drag view is left attached, unlike in addAppToFolder.
     */
    fun addAppToFolderAnimated(position: Int, dragView: AppDragView, rect: Rect) {
        val childAdapter = adapter as AppListAdapter
        // Throws ClassCastException when the slot is not a folder; addToFolder catches this.
        val folderData = childAdapter.items[position] as FolderElement
        val existingApps: MutableList<AppModel> = folderData.apps.toMutableList()
        val appToAdd = dragView.appModel
        existingApps.add(appToAdd)
        folderData.apps = existingApps

        childAdapter.notifyItemChanged(position, AddToFolderPayload(dragView, rect))
    }

    /**
     * Non-animated variant: appends the app, refreshes the cell with a plain update payload and
     * detaches the drag view.
     */
    fun addAppToFolder(position: Int, dragView: AppDragView) {
        val childAdapter = adapter as AppListAdapter
        val folderData = childAdapter.items[position] as FolderElement
        val existingApps: MutableList<AppModel> = folderData.apps.toMutableList()
        val appToAdd = dragView.appModel
        existingApps.add(appToAdd)

        folderData.apps = existingApps
        childAdapter.notifyItemChanged(position, "PAYLOAD_UPDATE")

        dragView.removeFromParent()
    }

    /**
     * Pending placeholder moves are cancelled before the superclass ends the drag.
     */
    override fun finishDrag() {
        cancelPendingScroll()
        super.finishDrag()
    }

    /**
     * Leaving the grid removes every placeholder and any pending move, so the list returns to its
     * real items.
     */
    override fun onDragExited() {
        (adapter as AppListAdapter).removePlaceholders()
        cancelPendingScroll()
    }

    fun getWorkProfileDisablerHeight(): Int {
        return workProfileDisablerHeight
    }

    /**
     * Adjusts padding by the change in height only. Going from 0 to 120 adds 120; going on to 80
     * removes 40.
     */
    fun setWorkProfileDisablerHeight(height: Int) {
        if (this.workProfileDisablerHeight != height) {
            this.workProfileDisablerHeight = height
            this.setPadding(
                this.paddingLeft,
                this.paddingTop,
                this.paddingRight,
                this.paddingBottom + (workProfileDisablerHeight - editBottomPadding)
            )
            this.editBottomPadding = workProfileDisablerHeight
        }
    }

    fun getHasWorkProfile(): Boolean {
        return workProfile?.isWorkProfile == true
    }

    /**
     * Saves the superclass state plus the applied disabler height in a Bundle.
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable(
            "ST_PST",
            super.onSaveInstanceState()
        )
        bundle.putInt("ST_EBP", editBottomPadding)
        return bundle
    }

    /**
     * Expects the Bundle written by onSaveInstanceState; any other state type fails the cast.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        val bundle = state as Bundle
        editBottomPadding = bundle.getInt("ST_EBP")

        super.onRestoreInstanceState(
            BundleUtils.getParcelableCompat(
                bundle,
                "ST_PST",
                AppListGrid.SavedState::class.java
            )
        )
    }

    companion object {
        /**
         * Scratch rectangles shared by all instances, reused by the drop-target checks to avoid
         * allocating.
         */
        private val firstBounds = Rect()
        private val secondBounds = Rect()

        /**
         * Runs and clears the pending action, then returns true.
         */
        private fun consumePendingAction(list: MainAppList, v: View): Boolean {
            list.pendingAction?.run()
            list.pendingAction = null
            return true
        }
    }

    /**
     * Delayed placeholder move: it removes all placeholders, then inserts one at the stored
     * position, clamped to the end.
     */
    class PendingScrollRunnable(
        val position: Int,
        val adapter: AppListAdapter,
        val host: MainAppList
    ) : Runnable {
        override fun run() {
            adapter.removePlaceholders()
            val lastAt = adapter.itemCount

            // Clamps against the count taken after placeholders are removed. Position 12 with 10
            // items inserts at 10.
            val adjustedInsertAt = if (position < lastAt) position else lastAt
            adapter.insertItem(adjustedInsertAt, PlaceholderElement())

            // Clears the host's reference to this runnable so a later drag event can schedule a
            // new move.
            host.cancelPendingScroll()

            // Extra handling applies only when the placeholder lands at index 0.
            if (adjustedInsertAt == 0) {
                host.T1(0)
            }
        }
    }
}
