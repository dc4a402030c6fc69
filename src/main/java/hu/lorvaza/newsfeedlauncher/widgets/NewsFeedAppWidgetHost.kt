/*
 * Chooses the view class for each bound widget when AppWidgetHost asks for one in onCreateView.
 * The choice depends on the host type fixed at construction and on the package of the provider's
 * configure activity.
 */
package hu.lorvaza.newsfeedlauncher.widgets

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetProviderInfo
import android.content.Context

/**
 * The launcher's app widget host. The desktop host ([TYPE_DESKTOP]) shows the app's own tinted
 * widgets (their configure activity is one of this app's) in a [TintedWidgetView] and every other
 * widget in a [WidgetHostView]; the preview host of a config screen ([TYPE_PREVIEW]) always
 * creates a [TintedWidgetView].
 */
class NewsFeedAppWidgetHost(context: Context, private val hostType: Int, hostId: Int) :
    AppWidgetHost(context, hostId) {

    private val packageName: String = context.packageName

    override fun onCreateView(
        context: Context,
        appWidgetId: Int,
        appWidget: AppWidgetProviderInfo?
    ): AppWidgetHostView =
        if (hostType == TYPE_PREVIEW || appWidget?.configure?.packageName == packageName) {
            TintedWidgetView(context)
        } else {
            WidgetHostView(context)
        }

    companion object {
        const val TYPE_DESKTOP = 0
        const val TYPE_PREVIEW = 1
    }
}
