package hu.lorvaza.newsfeedlauncher.settings.weather

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser.CityData
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import java.lang.ref.WeakReference

/**
 * Takes the fused location provider's last fix: stores it as the last known location, under the
 * stored name, and shows it in the weather screen's location summary. No fix changes nothing.
 */
internal class LastLocationListener(
    fragment: WeatherSettingsFragment,
    private val lastKnownLocation: CityData
) : OnSuccessListener<Location> {
    private val fragmentRef = WeakReference(fragment)

    override fun onSuccess(location: Location?) {
        if (location == null) return
        val fragment = fragmentRef.get() ?: return
        val context = fragment.context ?: return
        AppSettings.get(context).lastKnownLocation = CityData(
            lastKnownLocation.name,
            CityData.Location(location.latitude, location.longitude)
        )
        fragment.updateLocationSummary(true, lastKnownLocation.name, location.latitude, location.longitude)
    }
}
