/*
 * Holds a place name with its latitude and longitude. @Keep preserves the property names that Gson
 * writes and reads when the code is shrunk.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser

import androidx.annotation.Keep

/**
 * A place the weather is shown for: a city chosen from the bundled list, or the last GPS fix. Passed
 * between screens and stored as JSON (Gson).
 */
@Keep
class CityData(
    @Keep val name: String,
    @Keep val location: Location
) {
    @Keep
    class Location(
        @Keep val latitude: Double,
        @Keep val longitude: Double
    )
}
