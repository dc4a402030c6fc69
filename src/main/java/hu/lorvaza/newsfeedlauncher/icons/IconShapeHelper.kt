/*
 * Reads the shape list from resources and turns path text into mask paths for IconCache and the
 * previews. A new shape reaches only icons built after the change, because IconCache reads the
 * setting when it loads an icon. That is why the change listener empties the cache before it
 * broadcasts.
 */
package hu.lorvaza.newsfeedlauncher.icons

import android.content.Intent
import android.content.res.Resources
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.PathParser
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.preference.Preference
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The icon shapes (R.array.icon_shape_names / icon_shape_paths) and their mask paths. */
object IconShapeHelper {

    @JvmStatic
    fun loadShapes(resources: Resources): List<IconShape> {
        val names = resources.getStringArray(R.array.icon_shape_names)
        val paths = resources.getStringArray(R.array.icon_shape_paths)
        // Names and paths pair by index, so the two arrays must share their order, and the path
        // array must be at least as long as the name array.
        return names.indices.map { IconShape(names[it], paths[it]) }
    }

    /** The mask of a shape's path data (100 x 100 viewport); null for no data. */
    @JvmStatic
    fun createPath(pathData: String?): Path? =
        if (pathData.isNullOrEmpty()) null else PathParser.createPathFromPathData(pathData)

    /** A plain square preview icon to show a shape with (IconShapePreview). */
    @JvmStatic
    fun createDrawable(resources: Resources): MaskedDrawable =
        MaskedDrawable(ColorDrawable(ResourcesCompat.getColor(resources, R.color.icon_shape_preview, null)))

    /** The name of the shape with that path data, or null if it is none of the list. */
    @JvmStatic
    fun findShapeName(resources: Resources, pathData: String?): String? =
        loadShapes(resources).firstOrNull { it.path == pathData }?.name

    /**
     * The icon shape preference: shows the chosen shape's name and drops the cached icons; the icon
     * views are told (TYPE_ICON_PACK_CHANGED) and draw them again with the new shape.
     */
    class ChangeListener(
        private val preference: Preference,
        private val scope: LifecycleCoroutineScope
    ) : Preference.OnPreferenceChangeListener {

        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            // The summary relies on exact path text, so a value outside the list, or a non-string
            // one, leaves it empty.
            this.preference.summary = findShapeName(preference.context.resources, newValue as? String)
            val application = preference.context.applicationContext as NewsFeedApplication
            // The launch is tied to the preference screen's lifecycle scope. The broadcast follows
            // the clear, so redrawn views find no old icons.
            scope.launch(Dispatchers.Default) {
                application.iconCache.clear()
                LocalBroadcastManager.getInstance(application).sendBroadcast(Intent("app.BroadcastEvent.TYPE_ICON_PACK_CHANGED"))
            }
            // Returning true lets the preference save the new value.
            return true
        }
    }
}
