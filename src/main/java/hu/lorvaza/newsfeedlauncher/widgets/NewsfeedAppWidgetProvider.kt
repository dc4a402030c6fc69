/*
 * Drives a home-screen clock widget that can also show current weather taken from the cached
 * weather in the app settings. Both the app's own clock update action and the standard widget
 * update broadcast lead to onUpdate, which resolves one text color and redraws every instance of
 * this provider. Each instance gets the plain clock layout, or a weather layout when weather is
 * enabled and cached data exists. If the weather icon is not cached yet, the plain clock is shown
 * first, and a background task loads the icon and then redraws with weather on the main thread.
 * RemoteViews are reused per widget id while the layout stays the same.
 */
package hu.lorvaza.newsfeedlauncher.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.SparseArray
import android.widget.RemoteViews

import androidx.core.content.res.ResourcesCompat

import hu.lorvaza.newsfeedlauncher.AppFeatures
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.WeatherIcons
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser.CityData
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.currentweather.CurrentWeather

class NewsfeedAppWidgetProvider : AppWidgetProvider() {

    /**
     * Last RemoteViews built for each widget id, read and written by obtainRemoteViews and cleared
     * per id in onDeleted.
     */
    private val viewCache = SparseArray<RemoteViews>()

    override fun onEnabled(context: Context) {

    }

    override fun onDisabled(context: Context) {

    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // For both actions the ids are looked up again for this provider, so ids carried in the
        // intent's extras are not used; super.onReceive is not called.
        if (action == "hu.lorvaza.newsfeedlauncher.ACTION_CLOCK_AUTO_UPDATE" || action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds =
                appWidgetManager.getAppWidgetIds(
                    ComponentName(
                        context.packageName, NewsfeedAppWidgetProvider::class.java.name
                    )
                )
            onUpdate(context, appWidgetManager, appWidgetIds)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // Drops cached views for deleted ids so a later widget reusing an id starts from a
            // fresh RemoteViews.
            viewCache.remove(appWidgetId)
        }
        super.onDeleted(context, appWidgetIds)
    }

    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        updateAllWidgets(context, appWidgetManager, appWidgetIds)
    }

    private fun updateAllWidgets(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Returning here on an empty array also skips the cast below, which throws
        // ClassCastException if the application is not a NewsFeedApplication.
        if (appWidgetIds.isEmpty()) return

        val application = context.applicationContext as NewsFeedApplication
        // Resolved once and shared by every widget in this pass.
        val textColor = resolveTextColor(application)
        for (appWidgetId in appWidgetIds) {
            updateWidget(
                context,
                AppSettings.getInstance(application),
                appWidgetManager,
                appWidgetId,
                textColor
            )
        }
    }

    private fun updateWidget(
        context: Context,
        settings: AppSettings,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        textColor: Int
    ) {
        val views: RemoteViews
        val weatherState = settings.cachedWeather
        // With weather disabled or nothing cached, only the clock layout is shown.
        if (!settings.isWeatherEnabled || weatherState == null) {
            views = obtainRemoteViews(context.packageName, appWidgetId, R.layout.widget_clock)
        } else {
            val now = weatherState.dtMillis
            val query = CityData.Location(weatherState.coord.lat, weatherState.coord.lon)
            // When the icon for this timestamp and location is missing, the clock-only layout is
            // pushed now so the widget never waits on the icon load.
            if (!WeatherIcons.isCached(now, query)) {
                views = obtainRemoteViews(context.packageName, appWidgetId, R.layout.widget_clock)
                TaskRunner.execute {
                    // prepare the icon data first, then redraw the widget with the weather
                    WeatherIcons.getIcon(
                        weatherState.dtMillis,
                        weatherState.weather.first().icon,
                        weatherState.coord.lat,
                        weatherState.coord.lon
                    )

                    // The color is resolved again here because the theme may have changed while
                    // the icon loaded; this second update replaces the clock-only views pushed
                    // earlier.
                    TaskRunner.executeOnMain {
                        appWidgetManager.updateAppWidget(
                            appWidgetId,
                            createWeatherViews(context,
                                context.packageName,
                                settings,
                                appWidgetId,
                                resolveTextColor(context.applicationContext as NewsFeedApplication),
                                weatherState
                            )
                        )
                    }
                }
            } else {
                views = createWeatherViews(context,
                    context.packageName,
                    settings,
                    appWidgetId,
                    textColor,
                    weatherState
                )
            }
        }
        // Applies to every branch, including the clock-only layout, which never passes through
        // createWeatherViews.
        views.setTextColor(R.id.clock, textColor)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    companion object {

        /**
         * Sends an explicit broadcast to this provider; onReceive turns it into a full redraw of
         * all instances.
         */
        fun sendUpdateBroadcast(context: Context) {
            val intent = Intent(context, NewsfeedAppWidgetProvider::class.java)
            intent.action = "hu.lorvaza.newsfeedlauncher.ACTION_CLOCK_AUTO_UPDATE"
            context.sendBroadcast(intent)
        }

    }

    private fun obtainRemoteViews(
        packageName: String,
        appWidgetId: Int,
        layoutId: Int
    ): RemoteViews {
        // A cached view is reused only for the same layout. For example, if widget 7 last used
        // widget_clock and now needs widget_clock_with_weather, a new RemoteViews is built and
        // replaces the entry for 7.
        val previousViews = viewCache[appWidgetId]
        if (previousViews != null && previousViews.layoutId == layoutId) {
            return previousViews
        }
        return RemoteViews(packageName, layoutId).also { views ->
            viewCache.put(appWidgetId, views)
        }
    }

    private fun createWeatherViews(
        context: Context,
        packageName: String,
        settings: AppSettings,
        appWidgetId: Int,
        textColor: Int,
        weatherState: CurrentWeather
    ): RemoteViews {
        // Any units value other than "imperial" or "metric" selects the generic string.
        val detailedForecastStringRes = when (settings.openWeatherUnits) {
            "imperial" -> R.string.detailed_weather_imperial
            "metric" -> R.string.detailed_weather_metric
            else -> R.string.detailed_weather_generic
        }
        val currentWeather: CurrentWeather = weatherState
        // Temperature is nullable because main may be absent, and it is passed to the format
        // string unchanged.
        val temperature = currentWeather.main?.temp
        // Uses only the first condition; first() throws NoSuchElementException if the list is
        // empty.
        val weatherCondition = currentWeather.weather.first()
        val time = currentWeather.dtMillis
        val place = weatherState.name
        val conditionText = weatherCondition.description
        val weatherIcon = WeatherIcons.getIcon(
            time,
            weatherCondition.icon,
            weatherState.coord.lat,
            weatherState.coord.lon
        )
        // Where widgets support fonts, the icon is set as text and the layout applies the font;
        // otherwise the icon glyph is drawn to a bitmap using the bundled weather font.
        val views = if (AppFeatures.supportsWidgetFonts) {
            obtainRemoteViews(packageName, appWidgetId, R.layout.widget_clock_with_weather).also { views ->
                views.setTextColor(R.id.weather, textColor)
                views.setTextViewText(R.id.weather, "$weatherIcon")
            }
        } else {
            obtainRemoteViews(
                packageName,
                appWidgetId,
                R.layout.widget_clock_with_weather_compat
            ).also { views ->
                try {
                    val iconText = weatherIcon.toString()
                    val iconSize =
                        context.resources.getDimensionPixelSize(R.dimen.widget_weather_font_size)
                    val typeface =
                        ResourcesCompat.getFont(context, R.font.weathericons_regular_webfont)!!
                    views.setImageViewBitmap(
                        R.id.weather,
                        WidgetIconRenderer.createTextBitmap(
                            context,
                            iconText,
                            iconSize,
                            textColor,
                            false,
                            false,
                            typeface
                        )
                    )
                } catch (e: Exception) {
                    // Any failure while drawing the icon is only printed, so the temperature and
                    // clock text below are still set.
                    e.printStackTrace()
                }
            }
        }
        // The format arguments are passed in the order condition text, temperature, place name,
        // which the chosen string resource must match.
        views.setTextViewText(
            R.id.temperature,
            String.format(
                context.getString(detailedForecastStringRes),
                conditionText,
                temperature,
                place
            )
        )
        views.setTextColor(R.id.temperature, textColor)
        views.setTextColor(R.id.clock, textColor)
        return views
    }

    /**
     * A dark system theme gives the dark primary color; otherwise the text is white.
     */
    private fun resolveTextColor(application: NewsFeedApplication): Int {
        val isSystemDarkTheme = NewsFeedApplication.isDarkTheme()
        val colorRes = if (isSystemDarkTheme) {
            R.color.midnight_blue_colorPrimaryDark
        } else {
            R.color.white
        }
        return ResourcesCompat.getColor(application.resources, colorRes, null)
    }

}
