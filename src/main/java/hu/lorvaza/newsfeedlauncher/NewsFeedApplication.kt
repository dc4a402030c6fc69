package hu.lorvaza.newsfeedlauncher

import android.app.Application

class NewsFeedApplication : Application() {
    // home
    /** The one wallpaper service of the launcher, created on first use. */
    val wallpaperService: LauncherWallpaperService by lazy { LauncherWallpaperService(this) }
}
