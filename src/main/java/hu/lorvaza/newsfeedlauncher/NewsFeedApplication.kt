package hu.lorvaza.newsfeedlauncher

import android.app.Application

class NewsFeedApplication : Application() {
    // apps
    /** The installed, launchable apps (PackageManager/LauncherApps), sorted by name. */
    val appsProvider: LauncherAppsProvider by lazy { LauncherAppsProvider(this) }
}
