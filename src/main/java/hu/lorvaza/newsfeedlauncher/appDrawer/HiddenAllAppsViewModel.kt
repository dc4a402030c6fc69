/*
 * Builds the hidden-apps pane's state from the apps provider each time it loads. setHiddenOnly
 * only changes the flag, so the new choice shows after a following reload().
 */
package hu.lorvaza.newsfeedlauncher.appDrawer

import android.app.Application
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication

/**
 * The apps of the hidden apps pane, by name: the hidden ones, or, while the user picks which apps
 * to hide, all of them.
 */
class HiddenAllAppsViewModel(application: Application) : AllAppsViewModel(application) {
    /**
     * Volatile, so a flag set on the caller's thread is seen by whichever thread runs load.
     */
    @Volatile
    private var hiddenOnly = true

    fun setHiddenOnly(hiddenOnly: Boolean) {
        this.hiddenOnly = hiddenOnly
    }

    fun reload() = refresh()

    override fun load(): AppDrawerState {
        val provider = getApplication<NewsFeedApplication>().appsProvider
        val apps = filterApps(provider.getApps(), provider::isHidden, if (hiddenOnly) true else null)
        return AppDrawerState(SORT_BY_NAME, apps)
    }
}
