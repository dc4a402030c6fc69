package hu.lorvaza.newsfeedlauncher

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import hu.lorvaza.newsfeedlauncher.newsFeed.NetworkStateMonitor
import hu.lorvaza.newsfeedlauncher.utils.ViewUtils
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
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
    // news
    /** The one HTTP client of the feed sync and of Glide's image loads. */
    val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
    /** Whether the device has a network connection, and whether it is Wi-Fi. */
    val networkState: NetworkStateMonitor by lazy { NetworkStateMonitor(this) }

    companion object {
        /** Starts an activity from a view's context; a context without an activity gets a new task. */
        @JvmStatic
        fun startActivityFromView(intent: Intent, view: View) {
            if (ViewUtils.getParentActivity(view) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ContextCompat.startActivity(view.context, intent, null)
        }

        /** Opens a link in the app that handles it, usually the browser. */
        @JvmStatic
        fun openUrl(url: String?, view: View) {
            startActivityFromView(Intent(Intent.ACTION_VIEW, Uri.parse(url)), view)
        }
    }
}
