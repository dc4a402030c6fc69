/*
 * Picks the weather glyph for a time and place. getIcon asks sunTimes for that day's solar noon
 * and half day length, taken from the shared cache or worked out and stored. The time counts as
 * day when it lies within half a day length of noon. Every access to the map is synchronized on
 * the map itself.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather

import hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser.CityData
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.asin
import kotlin.math.roundToLong
import kotlin.math.sin

/**
 * The Weather Icons font's glyph (R.font.weathericons_regular_webfont) for an OpenWeatherMap icon
 * code, in its day or night form by whether the sun is up at that time and place. The sun's times
 * are worked out once per day and place (the sunrise equation) and kept.
 */
object WeatherIcons {

    /**
     * The Julian day of the J2000 epoch; day numbers count from it.
     */
    private const val J2000 = 2451545.0
    private const val DAY_MILLIS = 86_400_000.0

    /** Per day and place: the solar noon (Julian day) and half the day's length (days). */
    private val sunTimes = HashMap<String, DoubleArray>()

    /** True when the sun's times of that day and place are already known. */
    @JvmStatic
    fun isCached(time: Long, location: CityData.Location): Boolean = synchronized(sunTimes) {
        sunTimes.containsKey(key(time, location.latitude, location.longitude))
    }

    @JvmStatic
    fun getIcon(time: Long, iconCode: String?, latitude: Double, longitude: Double): Char {
        val (noon, halfDay) = sunTimes(time, latitude, longitude)
        // Example: a half day of 0.25, from a 90-degree hour angle, counts times within six hours
        // of solar noon as day. A polar day's 1 is always day and a polar night's 0 never is,
        // since the test is strict.
        val isDay = abs(julianDay(time) - noon) < halfDay
        // Only the first two characters count, so "10d" and "10n" map alike and the sun test
        // decides; a null code gets the fallback glyph.
        return when (iconCode?.take(2)) {
            "01" -> if (isDay) '\uf00d' else '\uf02e' // sunny / clear night
            "02" -> if (isDay) '\uf002' else '\uf086' // few clouds
            "03" -> '\uf041' // scattered clouds
            "04" -> '\uf013' // broken clouds
            "09" -> if (isDay) '\uf009' else '\uf029' // showers
            "10" -> if (isDay) '\uf008' else '\uf028' // rain
            "11" -> if (isDay) '\uf010' else '\uf02d' // thunderstorm
            "13" -> if (isDay) '\uf00a' else '\uf02a' // snow
            "50" -> if (isDay) '\uf003' else '\uf04a' // mist
            else -> '\uf07b' // not available
        }
    }

    /**
     * Converts milliseconds since the Unix epoch to a Julian day: 946728000000 ms is 10957.5 days,
     * and adding 2440587.5 gives 2451545.0, which is J2000 itself.
     */
    private fun julianDay(time: Long): Double = time / DAY_MILLIS + 2440587.5

    /** The day number (since J2000) whose solar noon at this longitude is nearest to the time. */
    private fun dayNumber(time: Long, longitude: Double): Long =
        (julianDay(time) - J2000 - 0.0009 + longitude / 360.0).roundToLong()

    /**
     * Places that round to the same tenth of a degree share an entry; latitudes 47.46 and 47.54
     * both give "47.5". For the day part, longitude 0 at J2000 + 0.4 gives 0.3991, day 0, while
     * longitude 180 at the same time gives 0.8991, day 1.
     */
    private fun key(time: Long, latitude: Double, longitude: Double): String =
        "${dayNumber(time, longitude)}:${"%.1f".format(latitude)}:${"%.1f".format(longitude)}"

    private fun sunTimes(time: Long, latitude: Double, longitude: Double): DoubleArray {
        val key = key(time, latitude, longitude)
        synchronized(sunTimes) { sunTimes[key] }?.let { return it }
        // From here on the code follows the sunrise equation: mean solar time, mean anomaly,
        // equation of the center, ecliptic longitude, solar transit and declination, in days or
        // radians.
        val meanSolarTime = dayNumber(time, longitude) + 0.0009 - longitude / 360.0
        val anomaly = Math.toRadians((357.5291 + 0.98560028 * meanSolarTime).mod(360.0))
        val center = 1.9148 * sin(anomaly) + 0.02 * sin(2 * anomaly) + 0.0003 * sin(3 * anomaly)
        val eclipticLongitude = Math.toRadians((Math.toDegrees(anomaly) + center + 180 + 102.9372).mod(360.0))
        val noon = J2000 + meanSolarTime + 0.0053 * sin(anomaly) - 0.0069 * sin(2 * eclipticLongitude)
        val declinationSin = sin(eclipticLongitude) * sin(Math.toRadians(23.4397))
        val declinationCos = cos(asin(declinationSin))
        val latitudeRad = Math.toRadians(latitude)
        // The cosine of the hour angle at which the sun stands at -0.833 degrees. Outside [-1, 1]
        // the sun does not cross that altitude on that day.
        val hourAngleCos = (sin(Math.toRadians(-0.833)) - sin(latitudeRad) * declinationSin) /
            (cos(latitudeRad) * declinationCos)
        // Polar day: the sun never sets (half a day of 1); polar night: it never rises (0).
        val halfDay = when {
            hourAngleCos <= -1.0 -> 1.0
            hourAngleCos >= 1.0 -> 0.0
            else -> Math.toDegrees(acos(hourAngleCos)) / 360.0
        }
        // The work runs outside the lock, so two callers may compute the same key; both store
        // equal arrays, and the later write changes nothing.
        return doubleArrayOf(noon, halfDay).also { synchronized(sunTimes) { sunTimes[key] = it } }
    }
}
