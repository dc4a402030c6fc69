/*
 * The view model starts loading as soon as it is created and publishes Loading, then Success or
 * Error, through state. refresh() builds the list on the IO dispatcher and sets the result on the
 * main thread within viewModelScope. A load still running when the view model is cleared is
 * therefore cancelled. Sort mode and filtering are static helpers usable without an instance, and
 * load() is open for a subclass to supply other items.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import hu.lorvaza.newsfeedlauncher.LauncherAppsProvider
import hu.lorvaza.newsfeedlauncher.LoadState
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** What the app drawer shows: its apps in the order of [mode] (161 by name, 775 by usage). */
class AppDrawerState(val mode: Int, val items: List<AppModel>)

/**
 * The apps of the app drawer's main pane: the installed apps that are not hidden, sorted as the
 * settings say. Loaded again on refresh(), off the main thread.
 */
open class AllAppsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Starts as Loading, so observers see that state before the first load ends.
     */
    private val mutableState = MutableLiveData<LoadState<AppDrawerState>>(LoadState.Loading)

    val state: LiveData<LoadState<AppDrawerState>>
        get() = mutableState

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Each refresh launches its own coroutine. When two overlap, the one that finishes
            // last sets the final state.
            mutableState.value = try {
                LoadState.Success(withContext(Dispatchers.IO) { load() })
            } catch (e: Exception) {
                // A null message falls back to toString, which at least names the exception class.
                LoadState.Error(e.message ?: e.toString())
            }
        }
    }

    protected open fun load(): AppDrawerState {
        val application = getApplication<NewsFeedApplication>()
        val provider = application.appsProvider
        val mode = sortMode(
            AppSettings.getInstance(application).allAppsSortOrder,
            LauncherAppsProvider.hasUsageAccess(application)
        )
        val apps = filterApps(provider.getApps(), provider::isHidden, false)
        // Sorting by name keeps the provider's own order without another sort.
        val items = if (mode == SORT_BY_USAGE) LauncherAppsProvider.sortByUsage(apps, provider.getUsage()) else apps
        return AppDrawerState(mode, items)
    }

    companion object {
        /**
         * Compared with the allAppsSortOrder setting. Any value other than SORT_BY_USAGE sorts by
         * name, and sortMode(775, false) also gives 161.
         */
        const val SORT_BY_NAME = 161
        const val SORT_BY_USAGE = 775

        /** Sorting by usage needs usage access; without it the apps are sorted by name. */
        @JvmStatic
        fun sortMode(sortOrder: Int, hasUsageAccess: Boolean): Int =
            if (sortOrder == SORT_BY_USAGE && hasUsageAccess) SORT_BY_USAGE else SORT_BY_NAME

        /**
         * With [hiddenOnly] true only the hidden apps, with false only the others, with null all
         * of them, in their order.
         */
        @JvmStatic
        fun filterApps(apps: List<AppModel>, isHidden: (AppModel) -> Boolean, hiddenOnly: Boolean?): List<AppModel> =
            if (hiddenOnly == null) apps else apps.filter { isHidden(it) == hiddenOnly }
    }
}
