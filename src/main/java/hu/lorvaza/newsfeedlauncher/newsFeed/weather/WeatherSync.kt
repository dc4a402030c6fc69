/*
 * Fetches the weather and updates the widget. sync checks the settings, then picks the device
 * position or the chosen city. It fetches the current weather and, when enabled, the forecast,
 * storing each in AppSettings as it arrives. Only a complete run records the sync time and asks
 * the widget provider to update.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser.CityData
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.weather.WeatherApi

/**
 * The weather part of a sync: when the weather is on and a key is set, fetches the current weather
 * (and the forecast when it is on) of the device's location (with the location setting and the
 * permission) or of the chosen city, and keeps it in AppSettings with the time of the fetch.
 */
object WeatherSync {

    /** Runs on the sync's background thread; a failure leaves the cached weather as it was. */
    @JvmStatic
    fun sync(context: Context) {
        val settings = AppSettings.getInstance(context)
        val apiKey = settings.weatherApiKey
        // With the weather off or no key, the sync ends before any location is looked up.
        if (!settings.shouldSyncForecast || apiKey == null) return
        val fromDevice = deviceLocation(context, settings)
        // A device position wins over the chosen city; with neither available, nothing is fetched.
        val place = fromDevice ?: settings.cityData ?: return
        try {
            val api = WeatherApi.create(apiKey, settings.openWeatherUnits, "en", settings.weatherApiUrl)
            val latitude = place.location.latitude
            val longitude = place.location.longitude
            val current = api.fetchWeather(latitude, longitude)
            // Stored before the forecast is requested, so a failing forecast still leaves the new
            // current weather in place, but with no new sync time and no widget update.
            settings.cachedWeather = current
            if (settings.isForecastEnabled) {
                settings.cachedForecast = api.fetchForecast(latitude, longitude)
            }
            if (fromDevice != null) {
                // Only a device fix is saved, named after the place in the weather response, for
                // reuse when the provider has no fix.
                settings.lastKnownLocation = CityData(current.name, place.location)
            }
            settings.lastForecastSync = System.currentTimeMillis()
            hu.lorvaza.newsfeedlauncher.widgets.NewsfeedAppWidgetProvider.sendUpdateBroadcast(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("MissingPermission")
    private fun deviceLocation(context: Context, settings: AppSettings): CityData? {
        if (!settings.isPreciseLocationEnabled) return null
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED
        ) return null
        val manager = ContextCompat.getSystemService(context, LocationManager::class.java) ?: return null
        val provider = if (settings.usesGps) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        // When the provider has no last fix, the previously saved device location is used, which
        // may be null. A fresh fix keeps the saved name until the weather response replaces it.
        val location = manager.getLastKnownLocation(provider) ?: return settings.lastKnownLocation
        return CityData(
            settings.lastKnownLocation?.name ?: "",
            CityData.Location(location.latitude, location.longitude)
        )
    }
}
