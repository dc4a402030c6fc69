/*
 * Wraps LauncherApps for the app popups. getShortcuts lists a package's shortcuts, getIcon loads
 * and optionally shapes their icons, getUpdatedModel refreshes a saved QuickShortCutModel, and
 * startShortcut launches one. Every call into LauncherApps is guarded. Missing host permission or
 * an unreachable shortcut gives an empty list, a null icon, the old model or a log line rather
 * than an exception. The density and settings read at construction are shared by all icon loads.
 */
package hu.lorvaza.newsfeedlauncher

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.UserHandle
import android.util.Log
import hu.lorvaza.newsfeedlauncher.icons.IconShapeHelper
import hu.lorvaza.newsfeedlauncher.icons.MaskedDrawable
import hu.lorvaza.newsfeedlauncher.models.QuickShortCutModel
import hu.lorvaza.newsfeedlauncher.settings.AppSettings

/**
 * Lists and starts app shortcuts through LauncherApps (API 25), which allows it only to the
 * default home app. One instance lives in NewsFeedApplication.shortcutLauncher.
 */
class ShortcutLauncher(context: Context) {
    /**
     * Read once at construction; every icon is loaded at this density.
     */
    private val densityDpi = context.resources.displayMetrics.densityDpi
    private val settings = AppSettings.getInstance(context)
    private val launcherApps = context.applicationContext.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps

    /** The app's dynamic, manifest and pinned shortcuts; none when this is not the home app. */
    fun getShortcuts(packageName: String, user: UserHandle): List<ShortcutInfo> {
        // Without host permission the query would only throw, so it is skipped altogether.
        if (!launcherApps.hasShortcutHostPermission()) return emptyList()
        // The three match flags are combined with or, so a shortcut of any of these kinds is
        // listed.
        val query = LauncherApps.ShortcutQuery()
            .setPackage(packageName)
            .setQueryFlags(
                LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
                    LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or
                    LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
            )
        // Permission can still be refused after the check, and LauncherApps throws
        // IllegalStateException for a user that is locked or not running. Either case lists
        // nothing, and a null result becomes an empty list.
        return try {
            launcherApps.getShortcuts(query, user).orEmpty()
        } catch (e: SecurityException) {
            emptyList()
        } catch (e: IllegalStateException) {
            emptyList()
        }
    }

    /** A shortcut that is gone, disabled or of a locked profile is not started. */
    fun startShortcut(packageName: String, id: String, sourceBounds: Rect?, startActivityOptions: Bundle?, user: UserHandle) {
        // Each failure is logged and swallowed, so a tap on a stale shortcut does nothing visible.
        try {
            launcherApps.startShortcut(packageName, id, sourceBounds, startActivityOptions, user)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "Shortcut $id of $packageName not found", e)
        } catch (e: SecurityException) {
            Log.e(TAG, "Shortcut $id of $packageName not allowed", e)
        } catch (e: IllegalStateException) {
            Log.e(TAG, "Shortcut $id of $packageName not startable", e)
        }
    }

    /**
     * The shortcut's icon at the screen's density; null when it has none or may not be read. With
     * wrapping on, a non-adaptive one is wrapped at the default shortcut inset (percent on each side).
     */
    fun getIcon(shortcut: ShortcutInfo): Drawable? = try {
        // Nothing is wrapped below API 26, when wrapping is off, or when the icon is already
        // adaptive. Otherwise the default inset of 15 gives 1 - 2 * 15 / 100 = 0.7 for
        // MaskedDrawable. The mask is the path of the chosen icon shape, or the system's default
        // adaptive mask when createPath gives null.
        launcherApps.getShortcutIconDrawable(shortcut, densityDpi)?.let { icon ->
            if (!settings.isWrapNonAdaptiveIconsEnabled() || Build.VERSION.SDK_INT < 26 || icon is AdaptiveIconDrawable) icon
            else MaskedDrawable(icon, 1 - 2 * settings.preferences.getInt("pref_default_app_shortcut_wrap_inset", 15) / 100f).apply { setMaskPath(IconShapeHelper.createPath(settings.getIconShape()) ?: AdaptiveIconDrawable(null, null).iconMask) }
        }
    } catch (e: SecurityException) {
        null
    } catch (e: IllegalStateException) {
        null
    }

    /** The shortcut of [model] as LauncherApps has it now (label, icon); [model] when it is gone. */
    fun getUpdatedModel(model: QuickShortCutModel): QuickShortCutModel {
        val shortcut = model.shortcutInfo
        // Narrowed to this package and this one id, with the same three match flags as
        // getShortcuts.
        val query = LauncherApps.ShortcutQuery()
            .setPackage(shortcut.`package`)
            .setShortcutIds(listOf(shortcut.id))
            .setQueryFlags(
                LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
                    LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or
                    LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
            )
        // Missing permission, a locked user, or a shortcut that no longer exists all end with the
        // unchanged model, so callers always get a model back.
        val updated = try {
            launcherApps.getShortcuts(query, shortcut.userHandle)?.firstOrNull()
        } catch (e: SecurityException) {
            null
        } catch (e: IllegalStateException) {
            null
        } ?: return model
        // The new model keeps the old model's app and reloads the icon, which may be null.
        return QuickShortCutModel(updated, model.app, getIcon(updated))
    }

    companion object {
        private const val TAG = "ShortcutLauncher"
    }
}
