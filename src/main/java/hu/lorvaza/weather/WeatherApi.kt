/*
 * Each public fetch method names an endpoint and its query pairs, then goes through get. get adds
 * the key, units and language and sends a blocking GET through one lazily built OkHttpClient
 * shared by all instances. It parses the body with a Gson that hands Weather to
 * WeatherJsonAdapter. Instances come only from create, which normalises the base address.
 */
package hu.lorvaza.weather

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.currentweather.CurrentWeather
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.threehourforecast.ThreeHourForecast
import hu.lorvaza.weather.models.common.Weather
import hu.lorvaza.weather.models.common.WeatherJsonAdapter
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * OpenWeatherMap client: the current weather ("weather") and the 5 day / 3 hour forecast
 * ("forecast") of a city or a place, over HTTP, as the service's JSON mapped by Gson. Calls block,
 * so they run off the main thread. A 401 answer (unknown key) throws [InvalidApiKeyError], any other
 * failure an IOException.
 *
 * @param units "metric", "imperial", or anything else ("generic") for the service's own Kelvin.
 */
class WeatherApi private constructor(
    private val apiKey: String,
    private val units: String,
    private val language: String,
    private val baseUrl: HttpUrl
) {

    @Throws(InvalidApiKeyError::class, IOException::class)
    fun fetchWeather(city: String): CurrentWeather =
        get("weather", CurrentWeather::class.java, "q" to city)

    @Throws(InvalidApiKeyError::class, IOException::class)
    fun fetchWeather(cityId: Long): CurrentWeather =
        get("weather", CurrentWeather::class.java, "id" to cityId.toString())

    /**
     * Double.toString always writes a decimal point, for example 47.5 and 19.04, whatever the
     * device locale.
     */
    @Throws(InvalidApiKeyError::class, IOException::class)
    fun fetchWeather(latitude: Double, longitude: Double): CurrentWeather =
        get("weather", CurrentWeather::class.java, "lat" to latitude.toString(), "lon" to longitude.toString())

    @Throws(InvalidApiKeyError::class, IOException::class)
    fun fetchForecast(cityId: Long): ThreeHourForecast =
        get("forecast", ThreeHourForecast::class.java, "id" to cityId.toString())

    @Throws(InvalidApiKeyError::class, IOException::class)
    fun fetchForecast(latitude: Double, longitude: Double): ThreeHourForecast =
        get("forecast", ThreeHourForecast::class.java, "lat" to latitude.toString(), "lon" to longitude.toString())

    /**
     * Query order is the endpoint's own pairs, then appid, units when sent, and lang. For example,
     * fetchWeather("Szeged") with metric units and language "hu" asks weather with q=Szeged, then
     * appid with the key, units=metric and lang=hu.
     */
    private fun <T> get(path: String, type: Class<T>, vararg query: Pair<String, String>): T {
        val url = baseUrl.newBuilder().addPathSegment(path).apply {
            query.forEach { (name, value) -> addQueryParameter(name, value) }
            addQueryParameter("appid", apiKey)
            // Any other value, such as "generic", sends no units parameter and leaves the
            // service's default in effect.
            if (units == "metric" || units == "imperial") addQueryParameter("units", units)
            addQueryParameter("lang", language)
        }.build()
        client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            if (response.code == 401) throw InvalidApiKeyError()
            // The body is read only after the 401 check. On failure it goes into the message, for
            // example "HTTP 404" followed by the service's error JSON.
            val body = response.body?.string()
            if (!response.isSuccessful || body == null) {
                throw IOException("Weather request failed: HTTP ${response.code} ${body.orEmpty()}")
            }
            // Gson gives null for an empty body, which is reported as an IOException like the
            // other failures.
            return gson.fromJson(body, type) ?: throw IOException("Empty weather answer")
        }
    }

    companion object {
        /** The real service; the "weather_api_url" setting may point the app elsewhere. */
        const val DEFAULT_BASE_URL = "https://api.openweathermap.org/data/2.5/"

        /**
         * by lazy builds the client once, on the first request, and by default synchronises that
         * first build across threads.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        }

        /** Gson of the weather models, with [WeatherJsonAdapter] for [Weather]. */
        @JvmStatic
        val gson: Gson = GsonBuilder()
            .registerTypeAdapterFactory(object : TypeAdapterFactory {
                // The match is on the exact raw type, so only Weather itself gets
                // WeatherJsonAdapter; returning null lets Gson use its usual adapter for every
                // other type.
                @Suppress("UNCHECKED_CAST")
                override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
                    if (type.rawType == Weather::class.java) WeatherJsonAdapter(gson) as TypeAdapter<T> else null
            })
            .create()

        @JvmStatic
        @JvmOverloads
        fun create(apiKey: String, units: String, language: String, baseUrl: String = DEFAULT_BASE_URL): WeatherApi {
            // A trailing slash is added when missing, so a base with or without one yields the
            // same address. toHttpUrl throws IllegalArgumentException when the base is not a valid
            // http or https URL.
            val url = (if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/").toHttpUrl()
            return WeatherApi(apiKey, units, language, url)
        }
    }
}
