package hu.lorvaza.newsfeedlauncher

import android.app.Application
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository
import hu.lorvaza.newsfeedlauncher.database.repositories.IconRepository
import hu.lorvaza.newsfeedlauncher.database.repositories.WorkspaceRepository
import hu.lorvaza.newsfeedlauncher.notifications.NotificationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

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
    // popup
    /** The current notifications of each app, fed by notifications.NotificationListener. */
    val notificationRepository: NotificationRepository by lazy { NotificationRepository(this) }
    /** App shortcuts (LauncherApps) for the app popups. */
    val shortcutLauncher: ShortcutLauncher by lazy { ShortcutLauncher(this) }
    /** Coroutines of views that follow app-wide state on the main thread, such as the popup. */
    val applicationScope: CoroutineScope = MainScope()
}
