package hu.lorvaza.newsfeedlauncher

import android.app.Application
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository
import hu.lorvaza.newsfeedlauncher.database.repositories.IconRepository
import hu.lorvaza.newsfeedlauncher.database.repositories.WorkspaceRepository

class NewsFeedApplication : Application() {
    // data
    val feedRepository: FeedRepository by lazy { FeedRepository(this) }
    val workspaceRepository: WorkspaceRepository by lazy { WorkspaceRepository(this) }
    val iconRepository: IconRepository by lazy { IconRepository(this) }
    // apps
    /** The installed, launchable apps (PackageManager/LauncherApps), sorted by name. */
    val appsProvider: LauncherAppsProvider by lazy { LauncherAppsProvider(this) }
    // home
    /** The one wallpaper service of the launcher, created on first use. */
    val wallpaperService: LauncherWallpaperService by lazy { LauncherWallpaperService(this) }
    // widgets
    /** The system's widget manager: installed providers, binding and widget info. */
    fun appWidgetManager(): android.appwidget.AppWidgetManager = android.appwidget.AppWidgetManager.getInstance(this)

    companion object {
        /** The id of the launcher's app widget host (desktop and config previews share it). */
        const val appWidgetHostId = 1024
    }
}
