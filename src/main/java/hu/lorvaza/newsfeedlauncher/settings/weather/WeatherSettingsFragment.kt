/*
 * Builds the weather settings screen: switches for weather, forecast, GPS and precise location, a
 * units list, a city chooser and an API-key entry, each of which writes to AppSettings and often
 * triggers ScheduledSync. onViewCreated must run first, because it assigns the lateinit settings,
 * attaches every listener, fills the summaries and registers a broadcast receiver that
 * onDestroyView later unregisters. The location summary comes from updateLocation, which uses
 * either the stored GPS location or the manually chosen city. Request code 987 links the city
 * chooser to onActivityResult, and 654 links the fine-location prompt to
 * onRequestPermissionsResult.
 */
package hu.lorvaza.newsfeedlauncher.settings.weather

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.google.android.gms.location.LocationServices
import hu.lorvaza.newsfeedlauncher.BasePreferenceFragment
import hu.lorvaza.newsfeedlauncher.BroadcastEventReceiver
import hu.lorvaza.newsfeedlauncher.BroadcastEventReceiver.BroadcastEventListener
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.newsFeed.ScheduledSync
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.WeatherSettingsActivity
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser.CityChooserActivity
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser.CityData
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Implements BroadcastEventListener so that the receiver created in onViewCreated can deliver
 * setting-change broadcasts to onBroadcastReceived.
 */
class WeatherSettingsFragment : BasePreferenceFragment(),
    BroadcastEventListener {
    /**
     * Null until onViewCreated registers it; onDestroyView unregisters it when it is set.
     */
    private var receiver: BroadcastEventReceiver? = null
    /**
     * Assigned in onViewCreated; updateLocation and updateLastSyncSummary read it, so calling
     * either before then throws UninitializedPropertyAccessException.
     */
    private lateinit var settings: AppSettings

    /**
     * These getters look the preference up again on every access, so they return null when the key
     * is missing from R.xml.preferences_weather.
     */
    private val gpsPreference: SwitchPreference?
        get() = findPreference<SwitchPreference>("app_setting_open_weather_use_gps")

    private val preciseLocationPreference: SwitchPreference?
        get() = findPreference<SwitchPreference>(
            "app_setting_open_weather_use_precise_location"
        )

    private val manualLocationPreference: Preference?
        get() = findPreference<Preference>("manual_location")

    private val enabledPreference: SwitchPreference?
        get() = findPreference<SwitchPreference>("app_setting_open_weather_enabled")

    /**
     * Created once per fragment on first use; the US locale keeps the digits of the fixed pattern
     * independent of the device locale.
     */
    private val dateFormatLazy = lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US) }
    private val dateFormat
        get() = dateFormatLazy.value

    @SuppressLint("MissingPermission")
    private fun updateLocation() {
        val context = requireContext()
        if (settings.isPreciseLocationEnabled && isLocationPermitted(context)) {
            val lastKnownLocation = settings.lastKnownLocation
            if (lastKnownLocation != null) {
                // Shows the cached name at once with null coordinates, before the fused provider
                // answers.
                updateLocationSummary(
                    true,
                    lastKnownLocation.name,
                    null,
                    null
                )

                // The fused-provider request is made only when a LocationManager service is
                // available; the cached location is passed to LastLocationListener with this
                // fragment.
                ContextCompat.getSystemService(context, LocationManager::class.java)?.let {
                    val locationClient = LocationServices.getFusedLocationProviderClient(context)
                    locationClient.lastLocation
                        .addOnSuccessListener(LastLocationListener(this, lastKnownLocation))
                        .addOnFailureListener { e ->
                            e.printStackTrace()
                        }
                }
            }
        } else {
            // The let returns Unit when a city is stored and null otherwise, so cityData serves
            // only as a null check below.
            val cityData = settings.cityData?.let { cityData ->
                manualLocationPreference?.summary = cityData.name
                updateLocationSummary(
                    false, cityData.name,
                    cityData.location.latitude,
                    cityData.location.longitude
                )
            }

            if (cityData == null) {
                showNoLocation()
            }
        }
    }

    /**
     * Reads a fresh AppSettings from the preference's context; a null summary hides the detail
     * text whenever precise location is off.
     */
    private fun updatePreciseLocationSummary() {
        preciseLocationPreference?.apply {
            val context = this.context
            val resources = context.resources

            val appSettings = AppSettings.get(context)
            summary = if (appSettings.isPreciseLocationEnabled) {
                if (appSettings.usesGps) {
                    resources.getString(R.string.use_precise_location_details_on)
                } else {
                    resources.getString(R.string.use_precise_location_details_off)
                }
            } else {
                null
            }
        }
    }

    private fun showNoLocation() {
        manualLocationPreference?.setSummary(R.string.weather_pref_no_location)
    }

    /**
     * A missing sync time shows as "N/A"; summaryOn is displayed only while the enabled switch is
     * checked.
     */
    private fun updateLastSyncSummary() {
        val lastSyncDate = settings.lastForecastSync
        val date = if (lastSyncDate != null) {
            dateFormat.format(lastSyncDate)
        } else "N/A"

        enabledPreference?.apply {
            summaryOn = String.format(getString(R.string.weather_pref_last_sync), date)
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Every key looked up with findPreference in this class is expected to exist in this XML.
        addPreferencesFromResource(R.xml.preferences_weather)
    }

    /**
     * Fills R.string.current_location with name, latitude and longitude in that order; for
     * GPS-based locations it prefixes the GPS label and a line break.
     */
    fun updateLocationSummary(
        fromGps: Boolean,
        name: String?,
        latitude: Double?,
        longitude: Double?
    ) {
        manualLocationPreference?.apply {
            val currentLocationText = String.format(
                getString(R.string.current_location),
                name,
                latitude,
                longitude
            )

            summary = if (fromGps) {
                "${getString(R.string.gps_based_location)}: \n$currentLocationText"
            } else {
                currentLocationText
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // 987 is the request code used when the city chooser is started; the chosen city arrives
        // as JSON in the "city_data" extra.
        if (requestCode == 987 && resultCode == Activity.RESULT_OK && intent != null) {
            val cityData = NewsFeedApplication.gson
                .fromJson(
                    intent.getStringExtra("city_data"),
                    CityData::class.java
                )

            // update ui
            updateLocationSummary(
                false,
                cityData.name,
                cityData.location.latitude,
                cityData.location.longitude
            )

            // The city is saved before the sync is triggered, and updateLocation then re-derives
            // the summary from settings, which replaces the text just set if precise location is
            // on.
            val context = requireContext()
            AppSettings.get(context).cityData = cityData
            ScheduledSync.triggerSync(context)
            updateLocation()
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onDestroyView() {
        // An IllegalArgumentException from unregistering is only printed, so the rest of teardown
        // still runs.
        try {
            receiver?.let {
                LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        // Listeners are cleared so that preference changes do nothing once the view is gone.
        gpsPreference?.onPreferenceChangeListener = null
        preciseLocationPreference?.onPreferenceChangeListener = null

        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // 654 is the code used by the GPS listener's permission request; the listener is called
        // first so the setting is stored before the switch shows as checked.
        if (requestCode == 654 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gpsPreference!!.callChangeListener(true)
            gpsPreference!!.isChecked = true
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        settings = AppSettings.get(context)
        // Listeners that go through weakThis do nothing once the fragment has been collected.
        val weakThis = WeakReference(this)
        val forecastEnabledSwitch = findPreference<SwitchPreference>("forecast_enabled")
        val setApiKey = findPreference<Preference>("set_new_api_key")
        val openWeatherUnitsPreference =
            findPreference<Preference>("open_weather_units")

        // precise location summary
        updatePreciseLocationSummary()
        preciseLocationPreference!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, _ ->
                val preferenceContext = preference.context
                val appSettings = AppSettings.get(preferenceContext)

                // A sync runs only when shouldSyncForecast is true; the summary is refreshed
                // through weakThis.
                if (appSettings.shouldSyncForecast) {
                    ScheduledSync.triggerSync(preferenceContext)
                }
                weakThis.get()?.let {
                    it.updatePreciseLocationSummary()
                }
                true
            }

        findPreference<Preference>("open_weather_units")!!
            .onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any ->
                val applicationContext =
                    preference.context.applicationContext as NewsFeedApplication
                val settings = AppSettings.get(applicationContext)
                settings.openWeatherUnits = newValue.toString()

                if (settings.shouldSyncForecast) {
                    ScheduledSync.triggerSync(applicationContext)
                }
                true
            }

        // Requires both the stored flag and the current grant, so a revoked permission shows the
        // switch as off while the stored flag stays true.
        val preciseSettingOn =
            settings.isPreciseLocationEnabled && isLocationPermitted(context)

        gpsPreference!!.apply {
            isChecked = preciseSettingOn

            onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference: Preference, value: Any ->
                    val preferenceContext = preference.context
                    val newValue = value as Boolean
                    // Refusing the change keeps the switch unchecked while the fine-location
                    // prompt is shown. If the user grants it, onRequestPermissionsResult sees code
                    // 654, runs this listener again with the grant in place and sets the switch
                    // checked.
                    if (!isLocationPermitted(preferenceContext) && newValue) {
                        this@WeatherSettingsFragment.requestPermissions(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            654
                        )
                        return@OnPreferenceChangeListener false
                    }

                    val appSettings = AppSettings.get(preferenceContext)

                    // Stored only after the permission check above has passed or when the switch
                    // is turned off.
                    appSettings.isPreciseLocationEnabled = newValue
                    if (appSettings.shouldSyncForecast) {
                        ScheduledSync.triggerSync(preferenceContext)
                    }
                    updateLocation()
                    // The precise-location option is enabled only while the GPS switch is on. The
                    // same rule is applied at startup, where onViewCreated sets
                    // preciseLocationPreference's isEnabled from preciseSettingOn.
                    preciseLocationPreference?.isEnabled = newValue
                    updatePreciseLocationSummary()
                    true
                }
        }
        // Applies the same startup state to the precise option that the GPS listener applies on
        // each change.
        preciseLocationPreference?.isEnabled = preciseSettingOn

        // Turning weather on always triggers a sync; turning it off only stores false.
        enabledPreference!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference: Preference, value: Any ->
                val preferenceContext = preference.context
                val appSettings = AppSettings.get(preferenceContext)
                appSettings.isWeatherEnabled = value as Boolean
                if (value) {
                    ScheduledSync.triggerSync(preferenceContext)
                }
                true
            }

        // update sync summary
        updateLastSyncSummary()

        // A sync runs only when the forecast is switched on and shouldSyncForecast allows it.
        forecastEnabledSwitch!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference: Preference, value: Any ->
                val newValue = value as Boolean
                val preferenceContext = preference.context
                val settings = AppSettings.get(preferenceContext)
                settings.isForecastEnabled = newValue

                if (newValue && settings.shouldSyncForecast) {
                    ScheduledSync.triggerSync(preferenceContext)
                }
                true
            }

        // Opens the city chooser with request code 987, which onActivityResult handles; the click
        // is always reported as handled.
        manualLocationPreference!!.setOnPreferenceClickListener {
            weakThis.get()?.apply {
                val activity = requireActivity()
                startActivityForResult(
                    Intent(activity, CityChooserActivity::class.java),
                    987
                )
            }

            true
        }

        // The preference's context is cast to WeatherSettingsActivity to open its API-key setup.
        setApiKey!!.setOnPreferenceClickListener {
            (it.context as WeatherSettingsActivity).showApiKeySetup(true)
            true
        }

        // The summary is computed on demand from the stored units label rather than from the list
        // entry.
        openWeatherUnitsPreference!!.summaryProvider =
            Preference.SummaryProvider { preference: Preference ->
                val settings = AppSettings.get(preference.context)
                settings.getOpenWeatherUnitsLabel(preference.context)
            }

        openWeatherUnitsPreference.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any ->
                val preferenceContext = preference.context
                val appSettings = AppSettings.get(preferenceContext)
                appSettings.openWeatherUnits = newValue.toString()
                if (appSettings.shouldSyncForecast) {
                    ScheduledSync.triggerSync(preferenceContext)
                }
                true
            }

        // update ui
        updateLocation()

        // Kept in the field so onDestroyView can unregister it.
        receiver = BroadcastEventReceiver(this).apply {
            register(context, BROADCAST_TYPES)
        }
    }

    override fun onBroadcastReceived(intent: Intent) {
        // Only a change to last_forecast_sync refreshes a summary; other settings and actions are
        // ignored.
        if ("app.BroadcastEvent.TYPE_SETTING_CHANGED" == intent.action) {
            val name = intent.getStringExtra("setting")

            if ("last_forecast_sync" == name) {
                updateLastSyncSummary()
            }
        }
    }

    companion object {
        private val BROADCAST_TYPES = arrayOf("app.BroadcastEvent.TYPE_SETTING_CHANGED")

        /**
         * Only ACCESS_FINE_LOCATION counts; a coarse-only grant returns false.
         */
        private fun isLocationPermitted(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
}
