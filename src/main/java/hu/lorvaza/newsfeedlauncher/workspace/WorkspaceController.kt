/*
 * Ties the home screen's dock and folder popups to the stored workspace. The constructor reloads
 * the dock's items in the background and routes dock folder taps to openFolder. openFolder builds
 * a FolderPopUp and attaches a FolderChangeListener, which writes every add, removal, rename and
 * reorder back to the folder icon and, through the folder's IconGridLayout, to the database.
 * closeFolders, closeWidgetList and resetState undo temporary screen state, and destroy closes any
 * folder popup and clears the dock's listener.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.view.LayoutInflater
import androidx.viewpager.widget.ViewPager
import hu.lorvaza.newsfeedlauncher.layouts.PagerDragTargetView
import android.view.View
import android.view.ViewGroup
import hu.lorvaza.newsfeedlauncher.Main
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.layouts.DockLayout
import hu.lorvaza.newsfeedlauncher.layouts.IconGridLayout
import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData
import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.theme.ColorExtractorFactory
import hu.lorvaza.newsfeedlauncher.widgets.WidgetChooserFragment

/**
 * Runs the dock and the desktop pages of the home screen: loads their items from the database
 * with the installed apps, and closes open folders and unfinished drags.
 */
class WorkspaceController(
    private val main: Main,
    private val dock: DockLayout,
    private val currentPage: Int,
) {
    init {
        reload()
        dock.folderOpenListener = ::openFolder
        // The targets at the pager's edges turn the page by one while a drag hovers over them.
        (dock.parent as? View)?.let { root ->
            val pager = root.findViewById<ViewPager>(R.id.pager)
            // ViewPager keeps the new item within its pages, so at the first or last page the
            // target leaves the page as it is.
            root.findViewById<PagerDragTargetView>(R.id.pager_drag_left)?.pagerDragTargetViewDelegate = PagerDragTargetView.PagerDragTargetViewDelegate { pager.currentItem = pager.currentItem - 1 }
            root.findViewById<PagerDragTargetView>(R.id.pager_drag_right)?.pagerDragTargetViewDelegate = PagerDragTargetView.PagerDragTargetViewDelegate { pager.currentItem = pager.currentItem + 1 }
        }
    }

    /** Shows the dock's items again with the installed apps as they are now (e.g. their new icons). */
    fun reload() {
        // getApps runs off the main thread; loadItems runs back on the UI thread.
        val app = main.application as NewsFeedApplication
        TaskRunner.runAsyncSafely(Runnable {
            val apps = app.appsProvider.getApps()
            TaskRunner.runOnUiThread(Runnable { dock.loadItems(apps) })
        })
    }

    /**
     * Opens the popup of [folder] (R.id.folder_holder) over the home screen: its apps in the
     * grid, its name to edit. Renaming, reordering and removing apps are kept when it closes.
     */
    fun openFolder(folder: AppFolder) {
        // Any popup already open is closed first, so at most one folder popup is shown.
        closeFolders()
        val root = main.findViewById<ViewGroup>(R.id.root_view)
        // Inflated against root for its layout params but not attached; addView at the end
        // attaches it once its contents are set.
        val popUp = LayoutInflater.from(main).inflate(R.layout.folder_popup, root, false) as FolderPopUp
        popUp.colorExtractorFactory = ColorExtractorFactory.DEFAULT
        popUp.folderIcon = folder
        popUp.appFolderChangeListener = FolderChangeListener(folder, popUp)
        popUp.folderName.setText(folder.text)
        for (app in folder.getAppListWithData()) {
            // Icons are sized to the popup's corrected icon width.
            popUp.grid.addView(folder.createIcon(app, popUp.correctedIconWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // The popup itself handles drags that are dropped on it.
        popUp.setOnDragListener(DropTargetDragListener(popUp))
        root.addView(popUp)
    }

    /** Keeps what the popup does to [folder] in the folder icon and in the database. */
    private class FolderChangeListener(
        private val folder: AppFolder,
        private val popUp: FolderPopUp,
    ) : FolderPopUp.AppFolderChangeListener {
        /**
         * Read again on every use, since the folder may leave its grid; it is null when the folder
         * is not in an IconGridLayout, and then nothing is saved.
         */
        private val grid: IconGridLayout?
            get() = folder.parent as? IconGridLayout

        override fun onAppAdded(info: AppModel, cellX: Int) {
            // The new app is stored as a shortcut item that names its package and activity.
            val item = WorkspaceItem().apply {
                type = WorkspaceElementData.VIEW_TYPE_SHORTCUT
                package_name = info.componentName.packageName
                activity_name = info.componentName.className
            }
            folder.addApp(info to item, cellX)
            folder.folderItem.addSubItem(item)
            // The popup reads the new app back at cellX, so the folder's order stays as it is.
            folder.getAppListWithData().forEachIndexed { index, (_, child) -> child.pos_x = index }
            // The stored sub-items are rebuilt from the folder's list, in its current order,
            // before saving.
            folder.folderItem.setSubItems(ArrayList(folder.getAppListWithData().map { it.second }))
            grid?.saveItem(folder.folderItem)
        }

        /** An app taken out; a folder left with one app becomes that app's icon. */
        override fun onAppRemoved(view: AppIcon) {
            val grid = grid ?: return
            // Nothing happens when the app is not in the folder.
            val (_, item) = folder.removeApp(view.appModel) ?: return
            folder.folderItem.subItems.remove(item)
            // The removed app's own record is deleted.
            grid.deleteItem(item)
            // Example: with two apps, removing one leaves one, so the folder is taken off the grid
            // and the remaining app is placed at the folder's cell; with none left, only the
            // folder is removed.
            if (folder.appCount < 2) {
                val lp = folder.layoutParams as IconGridLayout.LayoutParams
                val rest = folder.getAppListWithData()
                grid.removeItem(folder)
                rest.firstOrNull()?.let { grid.addApp(it.first, lp.cellX, lp.cellY, true, false, null, null) }
            } else {
                saveOrder()
            }
        }

        /** The name typed and the order of the popup's grid are kept. */
        override fun onClose() {
            // A folder that is no longer in a grid keeps neither its new name nor its new order.
            if (grid == null) return
            folder.setLabel(popUp.folderName.text.toString())
            saveOrder()
        }

        private fun saveOrder() {
            // The popup grid's AppIcons that have an app model, in the order shown.
            val order = (0 until popUp.grid.childCount).mapNotNull { (popUp.grid.getChildAt(it) as? AppIcon)?.takeIf { icon -> icon.hasAppModel }?.appModel }
            // Apps not shown in the popup sort last and, since the sort is stable, keep their
            // order. Example: popup [B, A] with folder [A, B, C] gives [B, A, C] and pos_x 0, 1,
            // 2.
            val apps = folder.getAppListWithData().sortedBy { (app, _) -> order.indexOf(app).let { if (it < 0) Int.MAX_VALUE else it } }
            apps.forEachIndexed { index, (_, item) -> item.pos_x = index }
            folder.setApps(apps)
            folder.folderItem.setSubItems(ArrayList(apps.map { it.second }))
            grid?.saveItem(folder.folderItem)
        }
    }

    /** Removes an open folder popup (id folder_holder) from the screen. */
    fun closeFolders() {
        // Any other view with this id is simply detached from its parent.
        main.findViewById<View>(R.id.folder_holder)?.let { folder ->
            // A folder popup closes through its close, which keeps a new name.
            if (folder is FolderPopUp) folder.close(false) else (folder.parent as? ViewGroup)?.removeView(folder)
        }
    }

    /** Removes the widget list (WidgetChooserFragment) from over the home screen. */
    fun closeWidgetList() {
        val fragments = main.mainScreenFragment?.childFragmentManager ?: return
        // Nothing happens when there is no main screen fragment or no chooser; the removal is
        // committed asynchronously.
        fragments.findFragmentByTag(WidgetChooserFragment.TAG)?.let { fragments.beginTransaction().remove(it).commit() }
    }

    /** Shows again the icons hidden for a drag that never ended, in the dock and on the pages. */
    fun resetState() {
        showHiddenIcons(dock)
        // Only the pager's direct children that are IconGridLayouts are visited.
        main.findViewById<ViewGroup>(R.id.pager)?.let { pager ->
            for (i in 0 until pager.childCount) {
                (pager.getChildAt(i) as? IconGridLayout)?.let { showHiddenIcons(it) }
            }
        }
    }

    private fun showHiddenIcons(grid: IconGridLayout) {
        for (i in 0 until grid.childCount) {
            grid.getChildAt(i).visibility = View.VISIBLE
        }
    }

    fun destroy() {
        closeFolders()
        // Cleared so the dock no longer calls into this controller.
        dock.folderOpenListener = null
    }
}
