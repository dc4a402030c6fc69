package hu.lorvaza.newsfeedlauncher.widgets

import android.appwidget.AppWidgetProviderInfo

/**
 * An installed widget provider offered in the widget list, and what a widget drag carries to a
 * desktop page.
 */
class WidgetItem(val info: AppWidgetProviderInfo)

/** The same widget provider, by the name the drop targets use. */
typealias WidgetInfo = WidgetItem
