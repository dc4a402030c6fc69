/*
 * Binds a desktop page's stored widgets into its DesktopLayout and keeps their records in step
 * with what is shown. The constructor wires the layout's widget loader, drop, folder and gesture
 * hooks, then calls loadWidgets; the loader hook hands each stored widget record to bindWidget
 * with saved set, while bindNewWidget goes through the same path and also inserts a record. Each
 * widget view's tag carries its record, which removeWidget and onSaveInstanceState read back
 * later. The destroyed flag, set by onDestroyView, stops late background results from touching a
 * torn-down layout.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.appwidget.AppWidgetHostView
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import hu.lorvaza.newsfeedlauncher.Main
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData
import hu.lorvaza.newsfeedlauncher.layouts.DesktopLayout
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.widgets.TintedWidgetView
import hu.lorvaza.newsfeedlauncher.widgets.WidgetHostView

/**
 * The widgets of one desktop page ([position] is the page's workspace id): they are read from the
 * WorkspaceDatabase and bound through Main's app widget host into the page's [DesktopLayout]; a
 * new widget is stored there; a long press offers to reconfigure or remove a widget, and removing
 * deletes its id from the host and its record.
 */
class WidgetSpaceController(
    private val main: Main,
    private val fragment: Fragment,
    private val layout: DesktopLayout,
    private val position: Int
) : View.OnLongClickListener {

    /**
     * The application context must be a NewsFeedApplication; it supplies appsProvider,
     * appWidgetManager and workspaceRepository.
     */
    private val application = main.applicationContext as NewsFeedApplication
    /**
     * At most one widget menu is kept; the field is cleared when that same menu is dismissed.
     */
    private var menu: PopupMenu? = null
    /**
     * Read on the UI thread after apps load, so a result that arrives after onDestroyView is not
     * put into the layout.
     */
    private var destroyed = false

    init {
        // Records without a widgetId are skipped; a missing cell or span becomes 0,0 and 1x1, and
        // saved is true so a stored widget is not inserted again.
        layout.widgetLoader = { if (it.widgetId != null) bindWidget(it.widgetId!!, it.pos_x ?: 0, it.pos_y ?: 0, it.width ?: 1, it.height ?: 1, true, it) }
        (fragment as? HomeScreenWidgetSpaceFragment)?.let { page -> layout.widgetDropListener = page::addWidget }
        layout.folderOpenListener = { main.mainScreenFragment?.workspaceController?.openFolder(it) }
        // A long press on the page's free space opens the widget list; a double tap locks.
        layout.setOnLongClickListener(fragment as View.OnLongClickListener)
        // The detector observes the fragment's view lifecycle and also receives the layout's
        // touches; the cast just above requires the fragment to implement
        // View.OnLongClickListener, or construction throws.
        val gestures = DesktopGestureDetector(fragment)
        fragment.viewLifecycleOwner.lifecycle.addObserver(gestures)
        layout.setOnTouchListener(gestures)
        loadWidgets()
    }

    /**
     * Shows the page's stored apps, folders and widgets (the widgets through [bindWidget]); run
     * again, it shows them with the installed apps' current icons.
     */
    fun loadWidgets() {
        // Apps are read off the main thread; the layout is touched only back on the UI thread.
        TaskRunner.runAsyncSafely {
            val apps = application.appsProvider.getApps()
            TaskRunner.runOnUiThread {
                if (!destroyed) {
                    layout.loadItems(apps)
                }
            }
        }
    }

    /**
     * Shows the widget at the cell with the span. A widget that is not [saved] yet gets its record
     * in the database; [element] is its stored record, if known.
     */
    fun bindWidget(appWidgetId: Int, cellX: Int, cellY: Int, spanX: Int, spanY: Int, saved: Boolean, element: Any?) {
        val info = application.appWidgetManager().getAppWidgetInfo(appWidgetId)
        // A widget whose provider is gone (null info) is skipped: no view and no record are made.
        if (info == null) {
            Log.w(TAG, "No provider for widget $appWidgetId")
            return
        }
        // appWidgetHost must already exist at this point; the view is created with Main as its
        // context.
        val view = main.appWidgetHost!!.createView(main, appWidgetId, info)
        view.layoutParams = DesktopLayout.LayoutParams(cellX, cellY, spanX, spanY)
        // The tag is how removeWidget and onSaveInstanceState find the record; for a new widget it
        // is null until replaced below.
        view.tag = element
        view.isLongClickable = true
        view.setOnLongClickListener(this)
        layout.addView(view)
        // Called after addView, so once the layout has been measured its real cell size is used.
        updateWidgetSize(view, spanX, spanY)
        if (!saved) {
            val data = WorkspaceElementData().apply {
                type = WorkspaceElementData.VIEW_TYPE_WIDGET
                widgetId = appWidgetId
                pos_x = cellX
                pos_y = cellY
                width = spanX
                height = spanY
                workspace = position
            }
            view.tag = data
            // The insert runs in the background and sets the id when done; until then the id is
            // null, so onSaveInstanceState skips this record and removeWidget looks it up by page
            // and widget id.
            TaskRunner.runAsyncSafely {
                data.setId(application.workspaceRepository.workspaceDao().insert(data))
            }
        }
    }

    /** Places a newly bound widget at x, y with size (columns, rows) and stores it. */
    fun bindNewWidget(appWidgetId: Int, x: Int, y: Int, size: android.graphics.Point) {
        bindWidget(appWidgetId, x, y, size.x, size.y, false, null)
    }

    /** Tells the widget the size in dp it is shown at. */
    @Suppress("DEPRECATION")
    private fun updateWidgetSize(view: AppWidgetHostView, spanX: Int, spanY: Int) {
        val metrics = layout.resources.displayMetrics
        // Before the layout is measured, the cell is estimated from the whole display split by the
        // grid. Example: 1080 px wide with 4 columns is 270 px per cell; spanX 2 at density 2.5
        // gives 216 dp.
        val cell = if (layout.measuredWidth > 0) layout.cellSize else android.graphics.Point(
            metrics.widthPixels / layout.columnCount, metrics.heightPixels / layout.rowCount
        )
        val width = (cell.x * spanX / metrics.density).toInt()
        val height = (cell.y * spanY / metrics.density).toInt()
        try {
            // The same size is passed as both minimum and maximum; a RuntimeException from the
            // call is printed and binding goes on.
            view.updateAppWidgetSize(null, width, height, width, height)
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    override fun onLongClick(view: View): Boolean {
        // Only widget views get a menu; returning false leaves any other long press unhandled
        // here.
        if (view !is WidgetHostView) return false
        menu?.dismiss()
        menu = PopupMenu(view.context, view).apply {
            // Reconfigure is offered only when the provider declares a configure activity.
            if (view.appWidgetInfo?.configure != null) {
                menu.add(0, R.id.widget_menu_reconfigure, 0, R.string.widget_reconfigure)
            }
            menu.add(0, R.id.widget_menu_remove, 1, R.string.widget_remove)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.widget_menu_reconfigure -> (fragment as? HomeScreenWidgetSpaceFragment)?.reconfigureWidget(view)
                    R.id.widget_menu_remove -> removeWidget(view)
                }
                true
            }
            // Clears the field only if it still points at this popup, so an older menu's dismissal
            // cannot drop a newer one.
            setOnDismissListener { if (this@WidgetSpaceController.menu === it) this@WidgetSpaceController.menu = null }
            show()
        }
        return true
    }

    /** Takes the widget off the page, deletes its id from the host and its record and config. */
    fun removeWidget(view: WidgetHostView) {
        // The id is read first; it is deleted from the host whether or not a record is found.
        val appWidgetId = view.appWidgetId
        layout.removeView(view)
        main.appWidgetHost!!.deleteAppWidgetId(appWidgetId)
        // Only TintedWidgetView widgets have a stored widget config to delete.
        if (view is TintedWidgetView) {
            AppSettings.getInstance(main).widgetConfigStorage.delete(appWidgetId)
        }
        val element = view.tag as? WorkspaceElementData
        TaskRunner.runAsyncSafely {
            val dao = application.workspaceRepository.workspaceDao()
            // A tagged record with an id is deleted directly; otherwise the first record on this
            // page with the same widgetId is used, and if none is found nothing is deleted.
            val stored = element?.takeIf { it.id != null }
                ?: dao.findByWorkspaceId(position).firstOrNull { it.widgetId == appWidgetId }
            stored?.let { dao.delete(it) }
        }
    }

    fun onPause() {
        menu?.dismiss()
    }

    /** The grid may have changed while the page was away. */
    fun onResume() {
        val settings = AppSettings.getInstance(main)
        // The grid is reset only when the stored row or column count differs from the layout's.
        if (layout.rowCount != settings.desktopRowNum || layout.columnCount != settings.desktopColNum) {
            layout.setGridSize(settings.desktopRowNum, settings.desktopColNum)
        }
    }

    /** Closes what the controller shows above the page (the widget menu). */
    fun onDestroy() {
        menu?.dismiss()
        menu = null
    }

    fun onDestroyView() {
        // Set first, so a loadWidgets result that is still pending gets dropped.
        destroyed = true
        onDestroy()
        // Empties the layout; unlike removeWidget, records and host ids are left as they are.
        layout.removeAllViews()
    }

    /** Writes the cells the widgets are at now to their records. */
    fun onSaveInstanceState(outState: Bundle) {
        val changed = ArrayList<WorkspaceElementData>()
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i)
            val element = child.tag as? WorkspaceElementData ?: continue
            val lp = child.layoutParams as DesktopLayout.LayoutParams
            // Only records that have an id and whose cell has moved are written; spans are not.
            // Example: stored at 1,2 and now at 3,2, so pos_x becomes 3 and the record is updated.
            if (element.id != null && (element.pos_x != lp.cellX() || element.pos_y != lp.cellY())) {
                element.pos_x = lp.cellX()
                element.pos_y = lp.cellY()
                changed.add(element)
            }
        }
        if (changed.isNotEmpty()) {
            // All updates run in one background task, off the UI thread.
            TaskRunner.runAsyncSafely { changed.forEach { application.workspaceRepository.workspaceDao().update(it) } }
        }
    }

    companion object {
        private const val TAG = "WidgetSpaceController"
    }
}
