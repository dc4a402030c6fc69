/*
 * Holds the launcher's app-wide objects as lazily built properties of the Application. Each
 * repository, provider, cache and client is therefore created once, on first access, and then
 * shared by every screen. Callers reach them through getApplication(context), which casts the
 * application context. The companion object gathers static helpers that need no instance: starting
 * activities from a view, reading screen size, night mode and animation settings from the system
 * configuration, and posting work to the main thread through one shared Handler. Touching
 * iconCustomizationRepository also creates iconRepository, because it is built from it.
 */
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
import hu.lorvaza.newsfeedlauncher.notifications.NotificationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import hu.lorvaza.newsfeedlauncher.customization.IconCustomizationRepository
import hu.lorvaza.newsfeedlauncher.icons.IconCache
import hu.lorvaza.newsfeedlauncher.icons.IconWrapRepository
import hu.lorvaza.newsfeedlauncher.newsFeed.reader.ThumbnailStorage

class NewsFeedApplication : Application() {
    /**
     * The three database repositories are given the Application itself, so they live as long as
     * the process and not as long as any screen.
     */
    val feedRepository: FeedRepository by lazy { FeedRepository(this) }
    val workspaceRepository: WorkspaceRepository by lazy { WorkspaceRepository(this) }
    val iconRepository: IconRepository by lazy { IconRepository(this) }
    /** The installed, launchable apps (PackageManager/LauncherApps), sorted by name. */
    val appsProvider: LauncherAppsProvider by lazy { LauncherAppsProvider(this) }
    /** The one wallpaper service of the launcher, created on first use. */
    val wallpaperService: LauncherWallpaperService by lazy { LauncherWallpaperService(this) }
    /** The current notifications of each app, fed by notifications.NotificationListener. */
    val notificationRepository: NotificationRepository by lazy { NotificationRepository(this) }
    /** App shortcuts (LauncherApps) for the app popups. */
    val shortcutLauncher: ShortcutLauncher by lazy { ShortcutLauncher(this) }
    /** Coroutines of views that follow app-wide state on the main thread, such as the popup. */
    val applicationScope: CoroutineScope = MainScope()
    /** Finds the installed icon packs and maps components to the chosen global pack's drawables. */
    val iconPackManager: IconPackManager by lazy { IconPackManager(this) }
    /** The icon an AppModel is shown with: its customization, the global pack, shape and wrap. */
    val iconCache: IconCache by lazy { IconCache(this) }
    val iconWrapRepository: IconWrapRepository by lazy { IconWrapRepository(this) }
    /** One app's own icon, kept in IconDatabase. */
    val iconCustomizationRepository: IconCustomizationRepository by lazy { IconCustomizationRepository(iconRepository) }
    /** The system's widget manager: installed providers, binding and widget info. */
    fun appWidgetManager(): android.appwidget.AppWidgetManager = android.appwidget.AppWidgetManager.getInstance(this)

    /** The one HTTP client of the feed sync and of Glide's image loads. */
    val httpClient: OkHttpClient by lazy {
        // A connection must open within 15 seconds, and each read may wait at most 30. A slower
        // server fails the call with a timeout instead of holding its thread indefinitely.
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
    /** Whether the device has a network connection, and whether it is Wi-Fi. */
    val networkState: NetworkStateMonitor by lazy { NetworkStateMonitor(this) }

    companion object {
        /** The id of the launcher's app widget host (desktop and config previews share it). */
        const val appWidgetHostId = 1024

        /** Starts an activity from a view's context; a context without an activity gets a new task. */
        @JvmStatic
        fun startActivityFromView(intent: Intent, view: View) {
            // A null parent activity means the view's context has no task to put the new activity
            // in. Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-activity context.
            if (ViewUtils.getParentActivity(view) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ContextCompat.startActivity(view.context, intent, null)
        }

        /** Opens a link in the app that handles it, usually the browser. */
        @JvmStatic
        fun openUrl(url: String?, view: View) {
            // The system picks the handling app by the URI's scheme. When no app can handle it,
            // startActivity's ActivityNotFoundException reaches the caller.
            startActivityFromView(Intent(Intent.ACTION_VIEW, Uri.parse(url)), view)
        }

        /** Screens at least 700dp tall (in portrait) fit a seventh desktop row and column. */
        @JvmStatic
        fun supportsLargeGrid(): Boolean = android.content.res.Resources.getSystem().configuration.run {
            // maxOf takes the longer side whatever the orientation. A 360x740dp screen gives 740
            // and qualifies in landscape too; 360x640 gives 640 and does not.
            maxOf(screenWidthDp, screenHeightDp) >= 700
        }
        /** The app's Gson: the weather models' (with their Weather adapter). */
        @JvmStatic
        val gson: com.google.gson.Gson
            get() = hu.lorvaza.weather.WeatherApi.gson

        /** The app is shown dark: night mode is forced on, or follows a system in night mode. */
        @JvmStatic
        fun isDarkTheme(): Boolean = when (androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode()) {
            // An explicit app-wide night mode wins over the system. Any other mode, such as
            // follow-system or unspecified, falls through to the night bits of the system
            // configuration.
            androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES -> true
            androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO -> false
            else -> (android.content.res.Resources.getSystem().configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
        }

        /** Starts an activity for a result, growing it out of the view that was tapped. */
        @JvmStatic
        fun startActivityForResultFromView(activity: android.app.Activity, intent: Intent, view: View, requestCode: Int) {
            // The new window scales up from the view's own bounds: a start offset of 0,0 and the
            // view's full width and height.
            val options = android.app.ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
            activity.startActivityForResult(intent, requestCode, options.toBundle())
        }
        /** A short screen (a phone held sideways): the collapsing headers stay collapsible there. */
        @JvmStatic
        fun isCompactMode(): Boolean = android.content.res.Resources.getSystem().configuration.screenHeightDp < 480

        /** The user turned animations off (animator duration scale 0). */
        @JvmStatic
        fun isAnimationDisabled(): Boolean = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O &&
            !android.animation.ValueAnimator.areAnimatorsEnabled()

        /**
         * One Handler on the main looper, built on first use and shared by every executor that
         * mainThreadExecutor returns.
         */
        private val mainHandler by lazy { android.os.Handler(android.os.Looper.getMainLooper()) }

        /** Runs on the main thread, for the results of the biometric prompt. */
        @JvmStatic
        fun biometricExecutor(): java.util.concurrent.Executor = mainThreadExecutor()

        /**
         * Each runnable is posted to the main looper's queue. It therefore runs later, even when
         * execute is called from the main thread.
         */
        @JvmStatic
        fun mainThreadExecutor(): java.util.concurrent.Executor = java.util.concurrent.Executor { mainHandler.post(it) }

        /** Opens another app's activity from a view, in its own task. */
        @JvmStatic
        fun openExternalActivity(intent: Intent, view: View) =
            startActivityFromView(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), view)
        /** The app locks no screen rotation (Main declares no fixed orientation), so screens follow the device. */
        @JvmStatic
        fun isRotationLocked(): Boolean = false
        /** The application of any of the launcher's contexts. */
        @JvmStatic
        fun getApplication(context: android.content.Context): NewsFeedApplication =
            context.applicationContext as NewsFeedApplication
    }
    /** The news pictures kept on disk for the reader. */
    val thumbnailStorage: ThumbnailStorage by lazy { ThumbnailStorage(this) }
    /**
     * The calendar setting is read only when the controller is first built, on the first call of
     * calendarController(). The same controller is returned afterwards.
     */
    private val calendarController by lazy {
        hu.lorvaza.newsfeedlauncher.settings.calendar.CalendarController(
            hu.lorvaza.newsfeedlauncher.settings.AppSettings.getInstance(this).isCalendarEnabled()
        )
    }

    /**
     * Exposes the private lazy controller; the first call creates it.
     */
    fun calendarController() = calendarController
    /** The notes, kept in NoteDatabase. */
    val noteRepository: hu.lorvaza.newsfeedlauncher.database.repositories.NoteRepository by lazy {
        hu.lorvaza.newsfeedlauncher.database.repositories.NoteRepository(this)
    }
}
