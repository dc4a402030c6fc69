/*
 * Shows the apps of one folder as a grid pop-up and serves as the drag and drop target for
 * reordering them. Assigning folderIcon captures the icon bounds, which the animated close uses as
 * the reveal origin. It also records whether the folder sits in the app list grid. New apps go
 * first to appFolderChangeListener, and then an AppIcon built from the folder's list at that index
 * is inserted into the grid. Drag coordinates become a single row-major grid index through
 * findClosestCellIndex. grid and folderName are bound in onFinishInflate, and folderIcon and
 * appFolderChangeListener must be set before adding, removing or closing; the workspace-only
 * operations throw NotSupportedOperationException.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.animation.Animator
import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import hu.lorvaza.newsfeedlauncher.Main
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.NotSupportedOperationException
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.appDrawer.AppListGrid
import hu.lorvaza.newsfeedlauncher.layouts.FolderContainer
import hu.lorvaza.newsfeedlauncher.notifications.NotificationAnimations
import hu.lorvaza.newsfeedlauncher.notifications.NotificationKey
import hu.lorvaza.newsfeedlauncher.utils.ViewUtils
import hu.lorvaza.newsfeedlauncher.widgets.ContextContainer
import hu.lorvaza.newsfeedlauncher.widgets.WidgetInfo
import hu.lorvaza.newsfeedlauncher.animations.RevealAnimatorBuilder
import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.models.CustomAppModel
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Pop-up showing the apps of a folder in a grid.
 */
class FolderPopUp @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ContextContainer(
    context,
    attrs,
    defStyleAttr
), DragTarget, GridDropTarget {

    /**
     * Copy of the folder icon's bounds, taken when folderIcon is assigned; the animated close
     * reveals back toward it.
     */
    private val folderIconRect: Rect
    lateinit var grid: GridLayout
    lateinit var folderName: EditText
    var folderIcon: AppFolder? = null
        set(folder: AppFolder?) {
            field = folder
            // The setter needs a non-null folder, because the non-null assertion throws before
            // anything is stored in the rect.
            folderIconRect.set(folder!!.getIconRect())
            openedFromAppList = (folder.parent is AppListGrid)
        }
    /**
     * Once set it stays true in this class, so only the first close call does anything.
     */
    private var closing = false

    override var supportsDelayedDrop = false
        private set

    var openedFromAppList = false
    lateinit var appFolderChangeListener: AppFolderChangeListener
    /**
     * Reading this needs the pop-up's context to be a Main, or the cast throws while the view is
     * being constructed.
     */
    override val widgetCellSize: Point = (context as Main).cellSize
    var correctedIconWidth: Int = resources.getDimensionPixelSize(R.dimen.folder_icon_width)
        set(correctedIconWidth) {
            // An equal value changes nothing; a new width is pushed into the layout params of
            // every grid child, so grid must be bound before this is assigned.
            if (field != correctedIconWidth) {
                field = correctedIconWidth
                for (i in 0 until grid.childCount) {
                    val child = grid.getChildAt(i)
                    val lp = child.layoutParams
                    lp.width = this.correctedIconWidth
                    child.layoutParams = lp
                }
            }
        }

    init {
        folderIconRect = Rect()
    }

    override fun addItem(
        cellX: Int,
        cellY: Int,
        spanX: Int,
        spanY: Int,
        count: Int,
        onWorkspace: Boolean,
        itemInfo: ItemInfo?,
        iconRect: Rect?,
        anim: View?
    ) {
        throw NotSupportedOperationException()
    }

    override fun addApp(
        appModel: AppModel,
        cellX: Int,
        cellY: Int,
        spanX: Int,
        spanY: Int,
        persists: Boolean,
        rect: Rect?,
        anim: View?
    ) {
        // The listener runs before the icon is built, and getAppListWithData must have an entry at
        // cellX by then or the index access throws.
        val folder = folderIcon!!
        appFolderChangeListener.onAppAdded(appModel, cellX)
        addIconToGrid(
            folder.createIcon(
                folder.getAppListWithData()[cellX],
                correctedIconWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ), rect, cellX
        )
    }

    override fun addAppModel(
        appModel: CustomAppModel,
        cellX: Int,
        cellY: Int,
        spanX: Int,
        spanY: Int,
        persist: Boolean,
        rect: Rect?,
        anim: View?
    ) {
        // Same path as addApp for a custom app model: notify the listener, then build the icon
        // from the folder's list at cellX.
        val folder = folderIcon!!
        appFolderChangeListener.onAppAdded(appModel, cellX)
        addIconToGrid(
            folder.createIcon(
                folder.getAppListWithData()[cellX],
                correctedIconWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ), rect, cellX
        )
    }

    override fun addWidget(appWidgetInfo: WidgetInfo, pos: Point, span: Point) {
        throw RuntimeException("Not supported!")
    }

    /**
     * Adds [icon] to the grid at the [index], animating it from [from] when given.
     *
     * @param icon  the icon to add.
     * @param from  where the scale animation of the [icon] starts, or null for no animation.
     * @param index where to place the [icon] in the [grid].
     */
    private fun addIconToGrid(icon: AppIcon, from: Rect?, index: Int) {
        // When from is non-null, the icon gets its own scale animation from that rectangle.
        val transition = grid.layoutTransition
        if (from != null) {
            NotificationAnimations.attach(IconAnimations.create(icon, from), icon)
        }
        // APPEARING is switched off only around this addView, so the insertion gets no
        // layout-transition appear animation, and it is switched back on so later changes animate
        // again.
        transition.disableTransitionType(LayoutTransition.APPEARING)
        grid.addView(icon, index)
        transition.enableTransitionType(LayoutTransition.APPEARING)
    }

    /**
     * Order matters: the listener hears onClose, the name field loses focus and the keyboard is
     * hidden before the view goes away. With animate, a reveal animator toward folderIconRect runs
     * and the view is made gone when it ends.
     */
    override fun close(animate: Boolean) {
        if (closing) {
            return
        }
        closing = true
        appFolderChangeListener.onClose()
        folderName.clearFocus()
        ViewUtils.hideKeyboard(this)
        if (animate) {
            val animator = RevealAnimatorBuilder(folderIconRect, this, true).build()
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    ViewUtils.makeGone(this@FolderPopUp)
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator.start()
        } else {
            ViewUtils.makeGone(this)
        }
    }

    /**
     * appCount is read after the listener has handled the removal; for example a folder left with
     * 1 app closes itself with animation.
     */
    fun removeIconFromFolder(view: AppIcon) {
        appFolderChangeListener.onAppRemoved(view)
        if (folderIcon!!.appCount < 2) {
            close(true)
        }
    }

    /**
     * Refreshes all app icons with data from the app repository.
     */
    fun refreshIcons() {
        // The repository is read on a background task. Back on the UI thread, each AppIcon is
        // rebound to the repository model equal to its current one, keeping its own model when
        // none matches; other children, such as the add button, are skipped.
        val repository = (context.applicationContext as NewsFeedApplication).appsProvider
        // The apps (their icons read from the icon database) are loaded off the main thread.
        hu.lorvaza.newsfeedlauncher.TaskRunner.runAsyncSafely(Runnable {
            val apps = repository.getApps()
            hu.lorvaza.newsfeedlauncher.TaskRunner.runOnUiThread(Runnable {
        val count = grid.childCount
        for (i in 0 until count) {
            val view = grid.getChildAt(i)
            if (view is AppIcon) {
                view.bindModel(apps.firstOrNull { it == view.appModel } ?: view.appModel, false)
            }
        }
            })
        })
    }

    /**
     * Refreshes all matching icons.
     */
    fun refreshIconsWithHash(hash: Int) {
        val count = grid.childCount
        for (i in 0 until count) {
            val view = grid.getChildAt(i)
            if (view is AppIcon) {
                // Icons are matched by the hash of their app's NotificationKey (the broadcasts'
                // "pkgUserKey"), so a hash collision also refreshes an unrelated icon.
                if (NotificationKey.of(view.appModel).hashCode() == hash) {
                    view.refreshIcon()
                }
            }
        }
    }

    /**
     * Refreshes the icons after the apps or the icon pack changed.
     */
    fun refresh() {
        refreshIcons()
    }

    /**
     * Refreshes the badges of the icons of one app ([pkgUserKey], its NotificationKey hash) and
     * the folder's own badge, which counts the notifications of all its apps.
     */
    fun updateNotifications(pkgUserKey: Int) {
        refreshIconsWithHash(pkgUserKey)
        folderIcon?.refreshNotifications()
    }

    /**
     * Only a FolderContainer parent is refreshed; any other parent is left alone.
     */
    override fun onParentRefresh() {
        val parent = folderIcon!!.parent
        if (parent is FolderContainer) {
            parent.refresh()
        }
    }

    override fun renameFolder(appFolder: AppFolder, name: String) {
        throw NotSupportedOperationException()
    }

    /**
     * Hides the soft keyboard whenever the folder name field loses focus.
     */
    class FocusChangeListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (!hasFocus) {
                ViewUtils.hideKeyboard(v)
            }
        }
    }

    /**
     * Finds the index of the grid cell closest to the given coordinates.
     *
     * @param x The x coordinate relative to this view.
     * @param y The y coordinate relative to this view.
     *
     * @return The position of the closest cell.
     */
    private fun findClosestCellIndex(x: Int, y: Int): Int {
        // An empty grid yields index 0, the only possible insert position.
        val count = grid.childCount
        if (count == 0) {
            return 0
        }
        val location = ViewUtils.getLocation(this)
        val gridLocation = ViewUtils.getLocation(
            grid
        )
        // x and y are relative to this pop-up, so the grid's offset inside it is subtracted to get
        // grid coordinates.
        val gridOffsetX = gridLocation[0] - location[0]
        val gridOffsetY = gridLocation[1] - location[1]
        val firstItem = grid.getChildAt(0)
        val tx = x - gridOffsetX
        val ty = y - gridOffsetY
        // Half the first child's size is added, treating x and y as the dragged item's top-left
        // corner and using its centre for matching.
        val pointX = tx + firstItem.width / 2
        val pointY = ty + firstItem.height / 2
        // The shared companion instance is overwritten on every call, so its values only hold
        // within one call.
        val counts = gridCounts
        counts.x = grid.columnCount
        counts.y = grid.rowCount
        var minDis = Double.MAX_VALUE
        var finalPos = 0
        // Each folder cell is two widget cells wide and high, matching the 2x2 size from
        // getItemSize.
        val cellWidth = widgetCellSize.x * 2
        val cellHeight = widgetCellSize.y * 2
        if (counts.y > 0) {
            for (row in 0 until counts.y) {
                if (counts.x > 0) {
                    for (column in 0 until counts.x) {
                        // Row-major index; for example widgetCellSize (50, 60) gives 100x120
                        // cells, and with 3 columns the point (230, 150) is nearest column 2
                        // (centre 250) and row 1 (centre 180), so 3*1+2 = 5.
                        val currentPosition = counts.x * row + column
                        val centerPosX = column * cellWidth + cellWidth / 2
                        val centerPosY = row * cellHeight + cellHeight / 2
                        val distance = distance(pointX, pointY, centerPosX, centerPosY)
                        if (distance < minDis) {
                            finalPos = currentPosition
                            minDis = distance
                        }
                    }
                }
            }
        }
        val add = grid.getChildAt(count - 1)
        // The result is capped at count, the append position, or at count-1 when the last child is
        // the FolderAddButton, so nothing lands after it; in the example above with 4 children
        // ending in the add button, min(5, 3) gives 3.
        return Math.min(finalPos, if ((add is FolderAddButton)) count - 1 else count)
    }

    /**
     * Plain Euclidean distance between two points.
     */
    private fun distance(x1: Int, y1: Int, x2: Int, y2: Int): Double {
        val x = abs(x1 - x2).toDouble()
        val y = abs(y1 - y2).toDouble()
        return sqrt(x.pow(2.0) + y.pow(2.0))
    }

    /**
     * Binds the grid and name field; every method touching grid or folderName needs this to have
     * run.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        grid = findViewById(R.id.grid)
        folderName = findViewById(R.id.folder_name)
        folderName.onFocusChangeListener = FocusChangeListener()
    }

    /**
     * Every dragged view counts as 2x2, whatever its real size.
     */
    override fun getItemSize(dragView: View): ItemSizeParam {
        return ItemSizeParam(
            2,
            2
        )
    }

    /**
     * The drop cell carries the linear grid index in x; y is always 0.
     */
    override fun getDropCell(x: Int, y: Int, size: ItemSizeParam): Point {
        val index = findClosestCellIndex(x, y)
        return Point(index, 0)
    }

    override fun getPlacementPoint(x: Int, y: Int, size: ItemSizeParam): Point {
        return Point(x, y)
    }

    override fun canSwap(itemInLocation: View, dragItem: View): Boolean {
        return false
    }

    /**
     * At the append position the index equals the child count, and getChildAt returns null there.
     */
    override fun findChildView(x: Int, y: Int, spanX: Int, spanY: Int): View? {
        val index = findClosestCellIndex(x, y)
        return grid.getChildAt(index)
    }

    override fun moveView(view: View, x: Int, y: Int) {
        var index = findClosestCellIndex(x, y)
        if (grid.indexOfChild(view) != index) {
            // Removing the view first lowers the child count by one, so the index is clamped to
            // stay a valid insert position.
            if (view.parent == grid) {
                grid.removeView(view)
                if (index > grid.childCount) {
                    index = grid.childCount
                }
            }
            try {
                val lp = view.layoutParams
                // The width is reset to correctedIconWidth so a view dragged in from elsewhere
                // matches the folder's icons.
                lp.width = correctedIconWidth
                view.layoutParams = lp
                grid.addView(view, index)
                grid.startLayoutAnimation()
            } catch (e: Exception) {
                // Failures while re-adding the view are ignored.
            }
        }
    }

    override fun onFolderSwap(currentItem: AppFolder, dragView: AppFolder) {
        throw NotSupportedOperationException()
    }

    override fun onIconDropped(currentItem: AppIcon, dragView: DragView) {
        throw NotSupportedOperationException()
    }

    /**
     * Hover and drag start/end need no handling here.
     */
    override fun onFolderHover(appFolder: AppFolder) {}
    override fun onDragStarted() {}
    override fun onDragEnded() {}
    override fun onFolderDrag(currentItem: AppFolder, dragView: DragView) {
        throw NotSupportedOperationException()
    }

    override fun openFolder(
        apps: List<Pair<out AppModel, ItemInfo>>,
        dragModel: Int,
        dragIndex: Int,
        folderName: CharSequence,
        isEditable: Boolean,
        isAppDrawer: Boolean,
        iconRect: Rect?,
        aboveView: View?
    ) {
        throw NotSupportedOperationException()
    }

    /**
     * Position and size are ignored; only the folder's parent decides.
     */
    override fun canDrop(view: View?, x: Int, y: Int, sizeParam: ItemSizeParam): Boolean {
        return isDropAccepted()
    }

    override fun isDropAccepted(): Boolean {
        // Drops are refused while no folder is assigned. They are accepted from a FolderContainer.
        // (The editable main app list, which also took them in edit mode, is not built.)
        val parent = folderIcon?.parent ?: return false
        return parent is FolderContainer
    }

    /**
     * Nothing is removed while drops are refused; only AppIcon removals reach the listener.
     */
    override fun removeViewFromFolder(view: View) {
        if (isDropAccepted()) {
            grid.removeView(view)
            if (view is AppIcon) {
                appFolderChangeListener.onAppRemoved(view)
            }
        }
    }

    override fun setEditable(editable: Boolean) {}

    /**
     * Callbacks through which the pop-up reports changes to its folder; cellX in onAppAdded is the
     * grid index of the new app.
     */
    interface AppFolderChangeListener {
        fun onAppAdded(info: AppModel, cellX: Int)
        fun onAppRemoved(view: AppIcon)
        fun onClose()
    }

    companion object {
        private val TAG = FolderPopUp::class.java.simpleName
        private val gridCounts = ItemSizeParam(0, 0)
    }
}
