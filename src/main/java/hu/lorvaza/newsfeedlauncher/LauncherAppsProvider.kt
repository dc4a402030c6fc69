package hu.lorvaza.newsfeedlauncher

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Build
import android.os.Process
import android.os.UserManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import java.text.Collator

/**
 * Lists the launchable apps: those of this profile from the PackageManager, those of other
 * profiles (a work profile) from LauncherApps, sorted by label.
 */
class LauncherAppsProvider(context: Context) {
    private val context = context.applicationContext

    fun getApps(): List<AppModel> {
        val packageManager = context.packageManager
        val myUser = Process.myUserHandle()
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val apps = ArrayList<AppModel>()
        for (resolveInfo in packageManager.queryIntentActivities(launcherIntent, 0)) {
            val activityInfo = resolveInfo.activityInfo
            apps.add(
                AppModel(
                    resolveInfo.loadLabel(packageManager).toString(),
                    ComponentName(activityInfo.packageName, activityInfo.name),
                    myUser,
                    resolveInfo.loadIcon(packageManager)
                )
            )
        }
        val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
        val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
        for (user in userManager.userProfiles) {
            if (user == myUser) continue
            for (activityInfo in launcherApps.getActivityList(null, user)) {
                apps.add(AppModel(activityInfo.label.toString(), activityInfo.componentName, user, activityInfo.getBadgedIcon(0)))
            }
        }
        // Each app shows the icon the icon cache gives it (its own choice, the icon pack, the shape, the wrap).
        val iconCache = (context as NewsFeedApplication).iconCache
        return sortByName(apps.map { AppModel(it.label, it.componentName, it.user, iconCache.getIcon(it)) })
    }

    /** Tells the app's views (drawer, desktop, folders) to load it again, its icon from the icon cache. */
    fun reload(app: AppModel) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("app.BroadcastEvent.TYPE_APP_UPDATED").putExtra("pkgName", app.packageName))
    }

    /** Whether the app is hidden from the app drawer (the hidden apps pane lists it). */
    fun isHidden(app: AppModel): Boolean = hiddenKey(app) in AppSettings.getInstance(context).getHiddenApps()

    fun setHidden(app: AppModel, hidden: Boolean) {
        val settings = AppSettings.getInstance(context)
        val keys = settings.getHiddenApps().toMutableSet()
        if (hidden) keys.add(hiddenKey(app)) else keys.remove(hiddenKey(app))
        settings.setHiddenApps(keys)
    }

    /**
     * The time each package was in the foreground over the last [USAGE_DAYS] days, in
     * milliseconds; empty without usage access.
     */
    fun getUsage(): Map<String, Long> {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val end = System.currentTimeMillis()
        val stats = usageStatsManager.queryAndAggregateUsageStats(end - USAGE_DAYS * 24 * 60 * 60 * 1000L, end)
        return stats.mapValues { it.value.totalTimeInForeground }
    }

    companion object {
        @JvmStatic
        fun sortByName(apps: List<AppModel>): List<AppModel> {
            val collator = Collator.getInstance()
            return apps.sortedWith { a, b -> collator.compare(a.label, b.label) }
        }

        /** The key of an app in the hidden apps setting: its component and its user. */
        @JvmStatic
        fun hiddenKey(app: AppModel): String = app.componentName.flattenToString() + "/" + app.user.hashCode()

        /**
         * The most used apps first (by foreground time in [usage], by package name); apps with
         * the same use, e.g. never used, by name.
         */
        @JvmStatic
        fun sortByUsage(apps: List<AppModel>, usage: Map<String, Long>): List<AppModel> =
            sortByName(apps).sortedByDescending { usage[it.packageName] ?: 0L }

        const val USAGE_DAYS = 14

        /** True when the user has granted this app usage access (needed to sort by usage). */
        @JvmStatic
        fun hasUsageAccess(context: Context): Boolean {
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val uid = Process.myUid()
            val mode = if (Build.VERSION.SDK_INT >= 29) {
                appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, context.packageName)
            } else {
                @Suppress("DEPRECATION")
                appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, context.packageName)
            }
            return mode == AppOpsManager.MODE_ALLOWED
        }
    }
}
