package hu.lorvaza.newsfeedlauncher

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Build
import android.os.Process
import android.os.UserManager
import hu.lorvaza.newsfeedlauncher.models.AppModel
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
        return sortByName(apps)
    }

    companion object {
        @JvmStatic
        fun sortByName(apps: List<AppModel>): List<AppModel> {
            val collator = Collator.getInstance()
            return apps.sortedWith { a, b -> collator.compare(a.label, b.label) }
        }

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
