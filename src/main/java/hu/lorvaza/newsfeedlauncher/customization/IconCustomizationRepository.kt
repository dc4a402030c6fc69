/*
 * Keeps at most one row per app, keyed by app.hashCode(). setIcon updates that row or inserts one,
 * reset deletes it, and getIcon turns it back into a drawable.
 */
package hu.lorvaza.newsfeedlauncher.customization

import android.content.res.Resources
import android.graphics.drawable.Drawable
import hu.lorvaza.newsfeedlauncher.database.models.Icon
import hu.lorvaza.newsfeedlauncher.database.repositories.IconRepository
import hu.lorvaza.newsfeedlauncher.models.AppModel

/**
 * The icons chosen for single apps, kept in IconDatabase under the AppModel's hash (component and
 * user). Database calls: off the main thread.
 */
class IconCustomizationRepository(private val iconRepository: IconRepository) {

    /** The app's chosen icon, or null if it shows the global one. */
    fun getIcon(app: AppModel, resources: Resources): Drawable? {
        val icon = iconRepository.iconDao().findByComponentNameHash(app.hashCode()) ?: return null
        // A row without an image counts as no custom icon.
        return if (icon.hasImage()) icon.toDrawable(resources) else null
    }

    fun setIcon(app: AppModel, drawable: Drawable) {
        val dao = iconRepository.iconDao()
        val stored = dao.findByComponentNameHash(app.hashCode())
        // Reusing the stored row lets update replace it rather than add a second row for the same
        // app.
        val icon = stored ?: Icon()
        icon.component_name_hash = app.hashCode()
        icon.packageName = app.packageName
        icon.label = app.label
        icon.setImage(drawable)
        if (stored == null) dao.insert(icon) else dao.update(icon)
    }

    /** The app shows the global icon again. */
    fun reset(app: AppModel) {
        val dao = iconRepository.iconDao()
        // Nothing happens when the app has no stored icon.
        dao.findByComponentNameHash(app.hashCode())?.let { dao.delete(it) }
    }

    fun resetAll() {
        // Removes the chosen icon of every app in one call.
        iconRepository.iconDao().deleteAll()
    }
}
