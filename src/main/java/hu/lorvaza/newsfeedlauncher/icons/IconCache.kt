/*
 * Memoizes the launcher's finished app icons in a map keyed by createKey. getIcon returns a stored
 * drawable, or builds one with loadIcon and stores it. invalidate and clear drop entries, so the
 * next getIcon rebuilds them under the current settings and wrap scales. Only map access holds the
 * lock and loading runs outside it, so two threads missing the same key may both load, and the
 * later store replaces the earlier.
 */
package hu.lorvaza.newsfeedlauncher.icons

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Path
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.UserHandle
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.settings.AppSettings

/**
 * The icons the launcher shows for its apps, by key (component and user). An app's icon is its
 * own customization (IconDatabase) if it has one, else the global icon pack's icon, else its own
 * icon. An adaptive icon takes the chosen icon shape; a non-adaptive one is wrapped on the shape
 * (or the system's mask) at the app's wrap scale when wrapping is on.
 * With monochrome icons on, an icon's monochrome layer is shown instead.
 * getIcon reads the database: call it off the main thread.
 */
class IconCache(context: Context) {
    private val context = context.applicationContext
    private val icons = HashMap<String, Drawable>()

    fun getIcon(app: AppModel): Drawable? {
        val key = createKey(app)
        synchronized(icons) { icons[key] }?.let { return it }
        // A null result is never stored, so an app without any icon is looked up again on each
        // call.
        val icon = loadIcon(app, key) ?: return null
        synchronized(icons) { icons[key] = icon }
        return icon
    }

    fun invalidate(key: String) {
        synchronized(icons) { icons.remove(key) }
    }

    /** Drops the icons of every component of the package for that user. */
    fun invalidate(packageName: String, user: UserHandle) {
        // Keys read 'package/class#userHash', so the prefix and suffix together pick every
        // component of the package for that user; for example, 'com.a/com.a.Main#0' matches
        // package com.a and a user hashing to 0.
        val prefix = "$packageName/"
        val suffix = "#${user.hashCode()}"
        synchronized(icons) { icons.keys.removeAll { it.startsWith(prefix) && it.endsWith(suffix) } }
    }

    fun clear() {
        synchronized(icons) { icons.clear() }
    }

    private fun loadIcon(app: AppModel, key: String): Drawable? {
        val application = context as NewsFeedApplication
        // The first non-null source wins: the customization, then the icon pack, then the app
        // model's icon, then the package manager. A missing activity gives no icon.
        val found = application.iconCustomizationRepository.getIcon(app, context.resources)
            ?: application.iconPackManager.getIcon(app.componentName)
            ?: app.icon
            ?: try {
                context.packageManager.getActivityIcon(app.componentName)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            ?: return null
        val settings = AppSettings.getInstance(context)
        // Monochrome icons (Android 13): an adaptive icon with a monochrome layer shows that layer,
        // dark grey on white.
        val monochrome = if (Build.VERSION.SDK_INT >= 33 && settings.preferences.getBoolean("pref_monochrome_icons", false)) (found as? AdaptiveIconDrawable)?.monochrome else null
        // The layer is mutated before tinting so the grey stays on this copy.
        val icon = if (Build.VERSION.SDK_INT >= 26 && monochrome != null) AdaptiveIconDrawable(ColorDrawable(Color.WHITE), monochrome.mutate().apply { setTint(Color.DKGRAY) }) else found
        val shape: Path? = IconShapeHelper.createPath(settings.getIconShape())
        val isAdaptive = Build.VERSION.SDK_INT >= 26 && icon is AdaptiveIconDrawable
        return when {
            // With no shape chosen, an adaptive icon drops to the last branch and is returned
            // unmasked.
            isAdaptive && shape != null -> MaskedDrawable(icon).apply { setMaskPath(shape) }
            !isAdaptive && settings.isWrapNonAdaptiveIconsEnabled() -> {
                val wrapScale = application.iconWrapRepository.get(key).wrapScale
                // Without a chosen shape the wrap uses the system's adaptive-icon mask. Below API
                // 26 there is none, and MaskedDrawable fills its whole bounds.
                val mask = shape ?: if (Build.VERSION.SDK_INT >= 26) AdaptiveIconDrawable(null, null).iconMask else null
                MaskedDrawable(icon, wrapScale).apply { setMaskPath(mask) }
            }
            else -> icon
        }
    }

    companion object {
        /** "package/class#user": the key of one app's icon here and in IconWrapRepository. */
        @JvmStatic
        fun createKey(app: AppModel): String = app.componentName.flattenToString() + "#" + app.user.hashCode()
    }
}
