/*
 * Abstracts where widget configs come from, so the tinted widget view can read either from saved
 * storage or from a config screen's own provider.
 */
package hu.lorvaza.newsfeedlauncher.widgets.activities

import hu.lorvaza.newsfeedlauncher.widgets.config.WidgetConfig
import kotlin.reflect.KClass

/**
 * Gives the config of one widget: the stored one, or with [allowDefault] the defaults when none
 * is stored.
 */
interface WidgetConfigStorageProvider {
    fun <T : WidgetConfig> create(clazz: KClass<T>, appWidgetId: Int, allowDefault: Boolean): T
}
