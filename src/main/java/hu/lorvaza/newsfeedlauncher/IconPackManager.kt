package hu.lorvaza.newsfeedlauncher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.UserHandle
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import hu.lorvaza.newsfeedlauncher.icons.IconPackItem
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Icon packs are apps with an activity for one of the launcher theme actions. A pack's appfilter
 * (res/xml/appfilter.xml, or assets/appfilter.xml) maps "ComponentInfo{package/class}" to the name
 * of one of its drawables. The global pack is AppSettings.iconPackName ("default": none).
 */
class IconPackManager(context: Context) {
    private val context = context.applicationContext

    @Volatile
    private var globalPackage: String? = null

    @Volatile
    private var globalFilter: Map<String, String> = emptyMap()

    private var loaded = false

    /** The installed icon packs, one per package, in the order the package manager lists them. */
    fun getIconPacks(): List<IconPackItem> {
        val packageManager = context.packageManager
        val packs = LinkedHashMap<String, IconPackItem>()
        for (action in ICON_PACK_ACTIONS) {
            for (resolveInfo in packageManager.queryIntentActivities(Intent(action), PackageManager.GET_META_DATA)) {
                val packageName = resolveInfo.activityInfo.packageName
                if (packageName !in packs) {
                    val applicationInfo = resolveInfo.activityInfo.applicationInfo
                    packs[packageName] = IconPackItem(
                        applicationInfo.loadLabel(packageManager).toString(),
                        packageName,
                        applicationInfo.loadIcon(packageManager)
                    )
                }
            }
        }
        return packs.values.toList()
    }

    /** Reads the global pack's appfilter again, drops every cached icon and tells the icon views. */
    fun reload() {
        synchronized(this) {
            val packName = AppSettings.getInstance(context).iconPackName
            if (packName == "default") {
                globalPackage = null
                globalFilter = emptyMap()
            } else {
                globalFilter = loadAppFilter(packName)
                globalPackage = packName
            }
            loaded = true
        }
        (context as NewsFeedApplication).iconCache.clear()
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("app.BroadcastEvent.TYPE_ICON_PACK_CHANGED"))
    }

    /** An installed, updated or removed package: the global pack itself is read again. */
    fun onPackageChanged(packageName: String, user: UserHandle) {
        if (packageName == globalPackage) {
            reload()
        } else {
            (context as NewsFeedApplication).iconCache.invalidate(packageName, user)
        }
    }

    /** The global pack's icon for the component, or null when there is no pack or no entry. */
    fun getIcon(componentName: ComponentName): Drawable? {
        synchronized(this) {
            if (!loaded) {
                val packName = AppSettings.getInstance(context).iconPackName
                globalPackage = packName.takeIf { it != "default" }
                globalFilter = globalPackage?.let { loadAppFilter(it) } ?: emptyMap()
                loaded = true
            }
        }
        val packageName = globalPackage ?: return null
        val drawableName = globalFilter[componentKey(componentName)] ?: return null
        return getDrawable(packageName, drawableName)
    }

    /** The pack's drawable of that name, or null if the pack or the drawable is missing. */
    fun getDrawable(packPackage: String, drawableName: String): Drawable? {
        val resources = getPackResources(packPackage) ?: return null
        val id = resources.getIdentifier(drawableName, "drawable", packPackage)
        if (id == 0) return null
        return try {
            ResourcesCompat.getDrawable(resources, id, null)
        } catch (e: Resources.NotFoundException) {
            null
        }
    }

    /** The drawable names of the pack's appfilter, each once, in the order they appear. */
    fun getDrawableNames(packPackage: String): List<String> = loadAppFilter(packPackage).values.distinct()

    /** The pack's appfilter as component key ("package/class") to drawable name. */
    fun loadAppFilter(packPackage: String): Map<String, String> {
        val resources = getPackResources(packPackage) ?: return emptyMap()
        val filter = HashMap<String, String>()
        try {
            val id = resources.getIdentifier("appfilter", "xml", packPackage)
            val parser: XmlPullParser = if (id != 0) {
                resources.getXml(id)
            } else {
                XmlPullParserFactory.newInstance().newPullParser().apply {
                    setInput(resources.assets.open("appfilter.xml"), "UTF-8")
                }
            }
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.name == "item") {
                    val component = parser.getAttributeValue(null, "component")
                    val drawable = parser.getAttributeValue(null, "drawable")
                    val key = component?.let { parseComponent(it) }
                    if (key != null && !drawable.isNullOrEmpty() && key !in filter) {
                        filter[key] = drawable
                    }
                }
                event = parser.next()
            }
        } catch (e: Exception) {
            // A pack without a readable appfilter maps nothing.
            e.printStackTrace()
        }
        return filter
    }

    private fun getPackResources(packPackage: String): Resources? = try {
        context.packageManager.getResourcesForApplication(packPackage)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    companion object {
        /** The theme actions icon packs declare (ADW, Nova, Apex, GO and others). */
        @JvmField
        val ICON_PACK_ACTIONS = arrayOf(
            "org.adw.launcher.THEMES",
            "org.adw.launcher.icons.ACTION_PICK_ICON",
            "com.novalauncher.THEME",
            "com.teslacoilsw.launcher.THEME",
            "com.anddoes.launcher.THEME",
            "com.gau.go.launcherex.theme",
            "com.fede.launcher.THEME_ICONPACK"
        )

        @JvmStatic
        fun componentKey(componentName: ComponentName): String =
            componentName.packageName + "/" + componentName.className

        /** "ComponentInfo{pkg/cls}" or "ComponentInfo{pkg/.cls}" to "pkg/cls"; null if malformed. */
        @JvmStatic
        fun parseComponent(component: String): String? {
            if (!component.startsWith("ComponentInfo{") || !component.endsWith("}")) return null
            val flat = component.substring("ComponentInfo{".length, component.length - 1)
            return ComponentName.unflattenFromString(flat)?.let { componentKey(it) }
        }
    }
}
