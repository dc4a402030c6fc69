package hu.lorvaza.newsfeedlauncher.appDrawer

import android.app.Application
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication

/**
 * The apps of the hidden apps pane, by name: the hidden ones, or, while the user picks which apps
 * to hide, all of them.
 */
class HiddenAllAppsViewModel(application: Application) : AllAppsViewModel(application) {
    // The superclass's init already loads, before this class's fields are set: false is their
    // value then, so the flag is kept as "all apps" and not as "hidden only".
    @Volatile
    private var allApps = false

    fun setHiddenOnly(hiddenOnly: Boolean) {
        allApps = !hiddenOnly
    }

    fun reload() = refresh()

    override fun load(): AppDrawerState {
        val provider = getApplication<NewsFeedApplication>().appsProvider
        val apps = filterApps(provider.getApps(), provider::isHidden, if (allApps) null else true)
        return AppDrawerState(SORT_BY_NAME, apps)
    }
}
