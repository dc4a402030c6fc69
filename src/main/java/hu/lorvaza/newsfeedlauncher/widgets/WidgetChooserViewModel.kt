/*
 * Builds the list of available widgets for the chooser on a background task and publishes it
 * through LiveData. getItems starts the load the first time it finds no value. Later calls return
 * the same LiveData, which by then holds the sorted list. Each provider becomes a WidgetListItem
 * with its app label, its preview and its span in cells.
 */
package hu.lorvaza.newsfeedlauncher.widgets

import android.app.Application
import android.graphics.Point
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.workspace.grid.WidgetSizeCalculator

/**
 * The installed widget providers (AppWidgetManager), sorted by app and then widget label, loaded
 * once in the background with their previews.
 */
class WidgetChooserViewModel(application: Application) : AndroidViewModel(application) {

    private val items = MutableLiveData<List<WidgetListItem>>()

    fun getItems(): LiveData<List<WidgetListItem>> {
        if (items.value == null) {
            TaskRunner.runAsyncSafely { items.postValue(loadItems()) }
        }
        return items
    }

    private fun loadItems(): List<WidgetListItem> {
        val app = getApplication<NewsFeedApplication>()
        val packageManager = app.packageManager
        val density = app.resources.displayMetrics.densityDpi
        val metrics = app.resources.displayMetrics
        val settings = AppSettings.getInstance(app)
        // One desktop cell in pixels: e.g. a 1080 px wide screen with 5 columns gives cells 216 px
        // wide.
        val cell = Point(metrics.widthPixels / settings.desktopColNum, metrics.heightPixels / settings.desktopRowNum)
        return app.appWidgetManager().installedProviders.map { info ->
            val appLabel = try {
                packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(info.provider.packageName, 0)
                )
            } catch (e: Exception) {
                info.provider.packageName
            }
            // Falls back to the provider's icon when it has no preview image; a load that throws
            // leaves the row without an image.
            val preview = try {
                info.loadPreviewImage(app, density) ?: info.loadIcon(app, density)
            } catch (e: Exception) {
                null
            }
            val span = WidgetSizeCalculator.calculate(
                info.minWidth, info.minHeight, cell, metrics.widthPixels, metrics.heightPixels
            )
            WidgetListItem(WidgetItem(info), info.loadLabel(packageManager) ?: "", appLabel, preview, span.x, span.y)
        }.sortedWith(compareBy({ it.appLabel.toString().lowercase() }, { it.label.toString().lowercase() }))
    }
}
