/*
 * Reads and writes the launcher's settings, one property or getter and setter pair per key, each
 * falling back to a default when the key is unset. getInstance and the index operator hand out one
 * instance per application object. Its constructor registers the listener behind the local
 * broadcasts, while observeKeys offers the same keys as a Flow for coroutine callers. List-style
 * settings are stored as strings and parsed with toInt, so a non-numeric stored value throws
 * NumberFormatException. Weather results, cities and the account profile are stored as JSON or
 * string keys through the private helpers near the end.
 */
package hu.lorvaza.newsfeedlauncher.settings

import kotlinx.coroutines.channels.awaitClose
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.appDrawer.AllAppsViewModel

/**
 * The launcher's settings, kept in the default SharedPreferences under the keys the preference
 * screens use. Every change is broadcast locally as TYPE_SETTING_CHANGED with the key in the
 * "setting" extra.
 */
class AppSettings private constructor(context: Context) {
    /**
     * Kept as the application context so the singleton holds no Activity. getInstance compares
     * against it to decide whether the cached instance still fits.
     */
    private val appContext = context.applicationContext
    /**
     * Writes go through apply, so this object's getters see a change at once while the disk write
     * happens later.
     */
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)

    /**
     * Held in a field because SharedPreferences keeps its listeners only weakly; a lambda passed
     * inline could be collected, and the broadcasts would stop.
     */
    private val changeBroadcaster = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(
            Intent("app.BroadcastEvent.TYPE_SETTING_CHANGED").putExtra("setting", key)
        )
    }

    /**
     * The listener stays registered for as long as the instance lives; nothing here unregisters
     * it.
     */
    init {
        preferences.registerOnSharedPreferenceChangeListener(changeBroadcaster)
    }

    /** Number of desktop pages after the news feed page. */
    var desktopCount: Int
        get() = preferences.getString("pref_desktop_num", "2")!!.toInt()
        set(value) = preferences.edit().putString("pref_desktop_num", value.toString()).apply()

    /** The pager page shown at start and on the Home key; 0 is the news feed, 1 the first desktop. */
    val defaultPage: Int
        get() = preferences.getString("pref_desktop_default", "1")!!.toInt()

    val isParallaxEnabled: Boolean
        get() = preferences.getBoolean("parallax_enabled", true)

    /** "card" or "flat". */
    val newsFeedStyle: String
        get() = preferences.getString("newsfeed_style_mode", "card")!!

    /** The news feed background's transparency in percent, 0 to 100. */
    val backgroundTransparency: Int
        get() = preferences.getInt("news_feed_background_transparency", 50)

    /**
     * Stays true until something stores false under "first_run"; showFirstRunDialog does not write
     * that key.
     */
    fun shouldShowFirstRunDialog(): Boolean = preferences.getBoolean("first_run", true)

    /** Shows the welcome dialog just below the status bar. */
    fun showFirstRunDialog(activity: Activity, statusBarHeight: Int) {
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.first_run_title)
            .setMessage(R.string.first_run_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
        // The window is adjusted after create and before show, so the first layout already uses
        // the top gravity and the offset.
        dialog.window?.apply {
            setGravity(Gravity.TOP)
            // With Gravity.TOP, y is an offset down from the top edge. A statusBarHeight of 63
            // puts the dialog's top 63 pixels down, just below the status bar.
            attributes = attributes.apply { y = statusBarHeight }
        }
        dialog.show()
    }

    companion object {
        /**
         * Volatile for visibility across threads; getInstance also reads and writes it only while
         * holding the companion's lock.
         */
        @Volatile
        private var instance: AppSettings? = null

        /**
         * Returns the cached instance only when it was built from the same application object;
         * otherwise a new instance replaces it. The lock means two threads asking at once get the
         * same instance.
         */
        @JvmStatic
        fun getInstance(context: Context): AppSettings = synchronized(this) {
            // One instance per application object.
            instance?.takeIf { it.appContext === context.applicationContext }
                ?: AppSettings(context).also { instance = it }
        }

        /**
         * Lets Kotlin callers write AppSettings[context] and get the same instance as getInstance.
         */
        @JvmStatic
        operator fun get(context: Context): AppSettings = getInstance(context)

        // social
        const val TWITTER_API_URL = "https://api.twitter.com/1.1/"
        /**
         * The default for youtubeApiUrl when "youtube_api_url" is unset.
         */
        const val YOUTUBE_API_URL = "https://youtube.googleapis.com/"
    }

    // spring
    /** The news cards' corner radius in pixels, from "pref_newsfeed_card_radius" in dp. */
    fun getCornerRadius(resources: Resources): Float =
        preferences.getString("pref_newsfeed_card_radius", "8")!!.toInt() * resources.displayMetrics.density
    // home
    /** The dock clips to rounded corners and paints the wallpaper or its colour behind itself. */
    fun isDockRoundedCornersEnabled(): Boolean = preferences.getBoolean("dock_rounded_corners", true)

    fun isDockOpaque(): Boolean = preferences.getBoolean("dock_opaque", false)

    /** The dock colour's transparency in percent, 0 to 100; an opaque dock ignores it. */
    fun getDockTransparency(): Int = preferences.getInt("dock_transparency", 50)
    // popup
    /** Popups show a blurred copy of what lies behind them instead of a plain colour. */
    fun isBlurEnabled(): Boolean = preferences.getBoolean("pref_blur", true)
    // icons
    /** The global icon pack's package name, or "default" for the apps' own icons. */
    var iconPackName: String
        get() = preferences.getString("icon_pack", "default")!!
        set(value) = preferences.edit().putString("icon_pack", value).apply()

    /** The icon shape's path data (100 x 100 viewport), or null for the icons' own shape. */
    fun getIconShape(): String? = preferences.getString("pref_override_icon_shape", null)?.takeIf { it.isNotEmpty() }

    /**
     * Null or an empty string clears the override, since putString with null removes the key and
     * getIconShape maps an empty value to null.
     */
    fun setIconShape(path: String?) = preferences.edit().putString("pref_override_icon_shape", path).apply()

    fun isWrapNonAdaptiveIconsEnabled(): Boolean = preferences.getBoolean("wrap_non_adaptive_icons", false)

    /** Colours from the system palette (Android 12+) instead of the chosen ones. */
    fun isDynamicColorEnabled(): Boolean = preferences.getBoolean("pref_dynamic_color", false)

    /** Notification dots on the app icons ("enable_notifications"). */
    fun isNotificationsEnabled(): Boolean = preferences.getBoolean("enable_notifications", false)

    fun setNotificationsEnabled(enabled: Boolean) = preferences.edit().putBoolean("enable_notifications", enabled).apply()

    /** The notification dot sits on the icon's top-left corner ("pref_notification_dot_location" top_start), else top-right. */
    fun isNotificationDotAtStart(): Boolean = preferences.getString("pref_notification_dot_location", "top_end") == "top_start"
    // drawer
    /** The chosen side drawer item: a feed id, or DrawerItem.ALL_FEEDS for every feed. */
    var drawerItem: Long
        get() = preferences.getLong("drawer_item", -1L)
        set(value) = preferences.edit().putLong("drawer_item", value).apply()

    /** Feed favicons are shown in grey. */
    val monochromeFavicons: Boolean
        get() = preferences.getBoolean("pref_prefer_monochrome_favicons", false)

    // widgets, desktop
    /** Columns of a desktop page: the grid setting of the desktop screen, desktopColumnNum(). */
    val desktopColNum: Int
        get() = desktopColumnNum()

    /** Rows of a desktop page, desktopRowNum(). */
    val desktopRowNum: Int
        get() = desktopRowNum()

    /** The looks of the app's tinted widgets, by widget id. */
    val widgetConfigStorage: hu.lorvaza.newsfeedlauncher.widgets.config.WidgetConfigStorage by lazy {
        // Built on first access and reused afterwards; lazy's default mode makes that first build
        // run once even across threads.
        hu.lorvaza.newsfeedlauncher.widgets.config.WidgetConfigStorage(appContext)
    }

    /** Places in the dock; the dock grid has two cells across for each. */
    fun getDockSpanCount(): Int = preferences.getString("pref_dock_span_count", "5")!!.toInt()

    fun isAllAppsButtonHidden(): Boolean = preferences.getBoolean("pref_hide_all_apps_button", false)

    /** A double tap on the desktop locks the screen through the accessibility service. */
    fun isDoubleTapToTurnOffScreen(): Boolean = preferences.getBoolean("double_tap_to_turn_off_the_screen", false)

    /** The keys of the settings as they change, while collected. */
    fun observeKeys(): kotlinx.coroutines.flow.Flow<String> = kotlinx.coroutines.flow.callbackFlow {
        // Null keys are dropped because the Flow carries non-null String. trySend does not suspend
        // inside the callback, so a key is lost if the buffer is full.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> if (key != null) trySend(key) }
        // Each collector registers its own listener, which the suspended flow block keeps
        // reachable while collection lasts.
        preferences.registerOnSharedPreferenceChangeListener(listener)
        // awaitClose suspends until the collector cancels and then unregisters, so a stopped
        // collection leaves no listener behind.
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }
    // news
    /** The news feed background's opacity in percent, 0 to 100. */
    val newsFeedBackgroundOpacity: Int
        get() = 100 - backgroundTransparency

    /** The news cards' corner radius in dp. */
    val newsFeedCardRadius: Int
        get() = preferences.getString("pref_newsfeed_card_radius", "8")!!.toInt()

    /** The news feed header's style: "DEFAULT" or "COMPACT". */
    val newsFeedHeaderStyle: String
        get() = preferences.getString("newsfeed_header_style", "DEFAULT")!!

    val newsFeedTitleVisible: Boolean
        get() = preferences.getBoolean("newsfeed_title_visible", true)

    /** "LINEAR" or "STAGGERED". */
    val newsFeedLayoutStyle: String
        get() = preferences.getString("newsfeed_layout_style", "LINEAR")!!

    /** News open in the app's reader instead of a custom tab or the browser. */
    val openNewsInReader: Boolean
        get() = preferences.getBoolean("is_readibility_enabled", false)

    /**
     * Uses the same key as the setter of isWeatherEnabled.
     */
    val weatherEnabled: Boolean
        get() = preferences.getBoolean("app_setting_open_weather_enabled", false)

    /**
     * Uses the same key as the setter of isForecastEnabled.
     */
    val forecastEnabled: Boolean
        get() = preferences.getBoolean("forecast_enabled", false)

    /** Minutes between two scheduled feed syncs; 0 turns the scheduled sync off. */
    val updateFrequency: Int
        get() = preferences.getString("update_frequency", "60")!!.toInt()

    val syncOnlyOnWifi: Boolean
        get() = preferences.getBoolean("sync_only_on_wifi", false)

    /** Only news with a picture are shown ("show_news_with_pics_only"). */
    val showNewsWithPicsOnly: Boolean
        get() = preferences.getBoolean("show_news_with_pics_only", false)

    /** Days a sync keeps the news for ("sync_history"); null keeps them all until one is chosen. */
    val syncHistory: Int?
        get() = preferences.getString("sync_history", null)?.toInt()
    // settings
    /** Columns of the desktop grid. */
    fun desktopColumnNum(): Int = preferences.getInt("pref_desktop_col_num", 5)

    /**
     * desktopColNum and columnCount read this same key, so the app drawer's column count changes
     * with the desktop's.
     */
    fun setDesktopColumnNum(columns: Int) = preferences.edit().putInt("pref_desktop_col_num", columns).apply()

    /** Rows of the desktop grid. */
    fun desktopRowNum(): Int = preferences.getInt("pref_desktop_row_num", 5)

    /**
     * The desktopRowNum property reads this same key.
     */
    fun setDesktopRowNum(rows: Int) = preferences.edit().putInt("pref_desktop_row_num", rows).apply()

    fun isCalendarEnabled(): Boolean = preferences.getBoolean("pref_enable_calendar", false)

    fun setCalendarEnabled(enabled: Boolean) = preferences.edit().putBoolean("pref_enable_calendar", enabled).apply()

    /** The launcher's accent colour. */
    fun getAppColor(): Int = preferences.getInt("app_color", 0xFF2196F3.toInt())

    /** The news feed background's transparency in percent; the style screen shows 100 minus it as opacity. */
    fun getNewsFeedBackgroundTransparency(): Int = backgroundTransparency

    /**
     * Takes transparency, not opacity. A slider showing 70 percent opacity must store 30, which
     * newsFeedBackgroundOpacity turns back into 70.
     */
    fun setNewsFeedBackgroundTransparency(transparency: Int) =
        preferences.edit().putInt("news_feed_background_transparency", transparency).apply()

    fun isAutoNightMode(): Boolean = preferences.getBoolean("auto_night_mode", false)

    fun setAutoNightMode(enabled: Boolean) = preferences.edit().putBoolean("auto_night_mode", enabled).apply()
    // reader
    /** The news cards have rounded corners and margins ("card" style), not flat rows. */
    val isCardStyle: Boolean
        get() = "card".equals(newsFeedStyle, ignoreCase = true)

    /** The system's window bars; otherwise the reader draws under transparent bars. */
    val isDefaultWindowStyle: Boolean
        get() = preferences.getBoolean("default_window_style", false)
    // weather
    /** The OpenWeatherMap API key the user entered; null until a key passed the check. */
    var weatherApiKey: String?
        get() = preferences.getString("weather_api_key", null)
        set(value) = preferences.edit().putString("weather_api_key", value).apply()

    /** The weather service's base address; runs and tests point it at a stand-in. */
    var weatherApiUrl: String
        get() = preferences.getString("weather_api_url", hu.lorvaza.weather.WeatherApi.DEFAULT_BASE_URL)!!
        set(value) = preferences.edit().putString("weather_api_url", value).apply()

    /**
     * Reads through weatherEnabled and writes that property's key, so the two always agree.
     */
    var isWeatherEnabled: Boolean
        get() = weatherEnabled
        set(value) = preferences.edit().putBoolean("app_setting_open_weather_enabled", value).apply()

    /**
     * Reads through forecastEnabled and writes the same key, as isWeatherEnabled does.
     */
    var isForecastEnabled: Boolean
        get() = forecastEnabled
        set(value) = preferences.edit().putBoolean("forecast_enabled", value).apply()

    /** The weather is fetched only when it is on and a key is set. */
    val shouldSyncForecast: Boolean
        get() = weatherEnabled && !weatherApiKey.isNullOrEmpty()

    /** "metric", "imperial" or "generic" (Kelvin). */
    var openWeatherUnits: String
        get() = preferences.getString("open_weather_units", "metric")!!
        set(value) = preferences.edit().putString("open_weather_units", value).apply()

    fun getOpenWeatherUnitsLabel(context: Context): String {
        // The values and labels arrays are matched by index, so they must list the units in the
        // same order.
        val values = context.resources.getStringArray(R.array.open_weather_units_values)
        val labels = context.resources.getStringArray(R.array.open_weather_units_labels)
        // An unknown stored unit gives index -1, and getOrElse then falls back to showing the raw
        // stored value itself.
        return labels.getOrElse(values.indexOf(openWeatherUnits)) { openWeatherUnits }
    }

    /** The place comes from the device's location instead of the chosen city. */
    var isPreciseLocationEnabled: Boolean
        get() = preferences.getBoolean("app_setting_open_weather_use_gps", false)
        set(value) = preferences.edit().putBoolean("app_setting_open_weather_use_gps", value).apply()

    /** The location is asked from GPS rather than from the network. */
    val usesGps: Boolean
        get() = preferences.getBoolean("app_setting_open_weather_use_precise_location", false)

    /** The city chosen in the city list. */
    var cityData: hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser.CityData?
        get() = readJson("city_data", hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser.CityData::class.java)
        set(value) = writeJson("city_data", value)

    /** The device's last known location, named by the weather service's answer for it. */
    var lastKnownLocation: hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser.CityData?
        get() = readJson("last_known_location", hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser.CityData::class.java)
        set(value) = writeJson("last_known_location", value)

    /** When the weather was last fetched (epoch milliseconds), null if never. */
    var lastForecastSync: Long?
        get() = preferences.getLong("last_forecast_sync", -1L).takeIf { it >= 0 }
        set(value) = preferences.edit().putLong("last_forecast_sync", value ?: -1L).apply()

    /** The last fetched current weather, kept for the news page header and the clock widget. */
    var cachedWeather: hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.currentweather.CurrentWeather?
        get() = readJson("cached_weather", hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.currentweather.CurrentWeather::class.java)
        set(value) = writeJson("cached_weather", value)

    /** The last fetched 3-hour forecast. */
    var cachedForecast: hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.threehourforecast.ThreeHourForecast?
        get() = readJson("cached_forecast", hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.threehourforecast.ThreeHourForecast::class.java)
        set(value) = writeJson("cached_forecast", value)

    /**
     * An unset key gives null without parsing. Text that Gson cannot parse into type also gives
     * null instead of throwing, because JsonSyntaxException is a JsonParseException.
     */
    private fun <T> readJson(key: String, type: Class<T>): T? = preferences.getString(key, null)?.let {
        try {
            hu.lorvaza.weather.WeatherApi.gson.fromJson(it, type)
        } catch (e: com.google.gson.JsonParseException) {
            null
        }
    }

    /**
     * A null value stores null, which removes the key, so the matching getter returns null
     * afterwards.
     */
    private fun writeJson(key: String, value: Any?) =
        preferences.edit().putString(key, value?.let { hu.lorvaza.weather.WeatherApi.gson.toJson(it) }).apply()
    // settings (news feed)
    /** "card" or "flat". */
    fun getCardStyle(): String = newsFeedStyle

    /** "LINEAR" or "STAGGERED". */
    fun getLayoutStyle(): String = newsFeedLayoutStyle

    /**
     * Writes the same key that newsFeedLayoutStyle, and so getLayoutStyle, reads.
     */
    fun setLayoutStyle(style: String) = preferences.edit().putString("newsfeed_layout_style", style).apply()

    fun isReadibilityEnabled(): Boolean = openNewsInReader

    // home screen
    /** A fling up on the home screen pulls the app drawer open ("fling_to_open_all_apps"). */
    fun isSwipeToOpenEnabled(): Boolean = preferences.getBoolean("fling_to_open_all_apps", true)

    // social
    /** The Twitter REST API's base address ("twitter_api_url"); runs and tests point it at a stand-in. */
    val twitterApiUrl: String
        get() = preferences.getString("twitter_api_url", TWITTER_API_URL)!!

    /** The YouTube Data API's root address ("youtube_api_url"), as YouTube.Builder.setRootUrl takes it. */
    val youtubeApiUrl: String
        get() = preferences.getString("youtube_api_url", YOUTUBE_API_URL)!!

    /** The signed-in YouTube account's profile, as last loaded; null before the first load. */
    fun getAccountInfo(): hu.lorvaza.newsfeedlauncher.newsFeed.youtube.YoutubeProfileData? {
        // The email marks a stored account. Without it the result is null even if a name or
        // picture remains, and a missing name or picture becomes an empty string.
        val email = preferences.getString("youtube_account_email", null) ?: return null
        return hu.lorvaza.newsfeedlauncher.newsFeed.youtube.YoutubeProfileData(
            email,
            preferences.getString("youtube_account_name", "")!!,
            preferences.getString("youtube_account_picture", "")!!
        )
    }

    fun saveAccountInfo(info: hu.lorvaza.newsfeedlauncher.newsFeed.youtube.YoutubeProfileData?) {
        // A null info writes null to all three keys, which removes them, so getAccountInfo returns
        // null afterwards.
        preferences.edit()
            .putString("youtube_account_email", info?.email)
            .putString("youtube_account_name", info?.name)
            .putString("youtube_account_picture", info?.profilePicUrl)
            .apply()
    }

    // feeds
    /** Where "send feed link to the developer" posts to; by default the developer's endpoint. */
    val developerApiUrl: String
        get() = preferences.getString("lorvaza_api_url", null) ?: appContext.getString(hu.lorvaza.newsfeedlauncher.R.string.lorvaza_api_url)

    // appsui
    /** The app drawer's column count: the desktop's column count ("pref_desktop_col_num"). */
    val columnCount: Int
        get() = desktopColumnNum()

    /** The app drawer's order: 161 by name, 775 by usage. */
    var allAppsSortOrder: Int
        get() = preferences.getInt("all_apps_sort_order", AllAppsViewModel.SORT_BY_NAME)
        set(value) = preferences.edit().putInt("all_apps_sort_order", value).apply()

    fun isHiddenAppsProtected(): Boolean = preferences.getBoolean("hidden_apps_protected", false)

    fun setHiddenAppsProtected(protected: Boolean) =
        preferences.edit().putBoolean("hidden_apps_protected", protected).apply()

    /** The keys (LauncherAppsProvider.hiddenKey) of the apps hidden from the app drawer. */
    fun getHiddenApps(): Set<String> = preferences.getStringSet("hidden_apps", null)?.toSet() ?: emptySet()

    /**
     * SharedPreferences requires that a stored or returned string set not be modified, which is
     * why getHiddenApps hands out a copy made with toSet.
     */
    fun setHiddenApps(keys: Set<String>) = preferences.edit().putStringSet("hidden_apps", keys).apply()
    // widgets
    /** The widget config screen's header is drawn flat, without background and elevation. */
    val isTransparentHeader: Boolean
        get() = preferences.getBoolean("pref_transparent_header", false)
}
