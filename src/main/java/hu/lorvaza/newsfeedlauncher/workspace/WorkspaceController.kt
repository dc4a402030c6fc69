package hu.lorvaza.newsfeedlauncher.workspace

import android.view.View
import android.view.ViewGroup
import hu.lorvaza.newsfeedlauncher.Main
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.layouts.DockLayout
import hu.lorvaza.newsfeedlauncher.layouts.IconGridLayout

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
        val app = main.application as NewsFeedApplication
        TaskRunner.runAsyncSafely(Runnable {
            val apps = app.appsProvider.getApps()
            TaskRunner.runOnUiThread(Runnable { dock.loadItems(apps) })
        })
    }

    /** Removes an open folder popup (id folder_holder) from the screen. */
    fun closeFolders() {
        main.findViewById<View>(R.id.folder_holder)?.let { folder ->
            (folder.parent as? ViewGroup)?.removeView(folder)
        }
    }

    /** Shows again the icons hidden for a drag that never ended, in the dock and on the pages. */
    fun resetState() {
        showHiddenIcons(dock)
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
        dock.folderOpenListener = null
    }
}
