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
    // settings
    private val calendarController by lazy {
        hu.lorvaza.newsfeedlauncher.settings.calendar.CalendarController(
            hu.lorvaza.newsfeedlauncher.settings.AppSettings.getInstance(this).isCalendarEnabled()
        )
    }

    fun calendarController() = calendarController

    companion object {
        /** Screens at least 700dp tall (in portrait) fit a seventh desktop row and column. */
        @JvmStatic
        fun supportsLargeGrid(): Boolean = android.content.res.Resources.getSystem().configuration.run {
            maxOf(screenWidthDp, screenHeightDp) >= 700
        }
    }
}
