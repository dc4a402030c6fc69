/*
 * Gson model of a current-weather response. Gson fills the annotated fields by reflection, and
 * other code reads coord, weather, main, name and the derived dtMillis. Once parsing is done,
 * other code cannot reassign weather or main, because their setters are private. The remaining
 * fields are private and appear only in toString.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.currentweather

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common.Clouds
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common.Coord
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common.Main
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common.Sys
import hu.lorvaza.weather.models.common.Weather
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common.Wind

class CurrentWeather {

    // The API delivers seconds; 0 when missing
    val dtMillis: Long
        get() = (dt ?: 0) * 1000

    /**
     * Stays uninitialized when the JSON has no "coord", and reading it then throws; toString reads
     * it too.
     */
    @SerializedName("coord")
    @Keep
    lateinit var coord: Coord

    /**
     * Starts as an empty list, so a response without "weather" still gives a list that can be
     * iterated.
     */
    @SerializedName("weather")
    @Keep
    var weather: List<Weather> = emptyList()
        private set

    @SerializedName("base")
    @Keep
    private var base: String? = null

    @SerializedName("main")
    @Keep
    var main: Main? = null
        private set

    @SerializedName("wind")
    @Keep
    private var wind: Wind? = null

    @SerializedName("clouds")
    @Keep
    private var clouds: Clouds? = null

    /**
     * Read through dtMillis. For example, 60 here gives 60000 there.
     */
    @SerializedName("dt")
    @Keep
    private var dt: Long? = null

    @SerializedName("sys")
    @Keep
    private var sys: Sys? = null

    @SerializedName("id")
    @Keep
    private var id: Long? = null

    @SerializedName("name")
    @Keep
    var name: String = ""

    /**
     * A null base or dt prints as the text null. Each '\''.toString() closes the quoted value, as
     * in base='x'.
     */
    override fun toString(): String {
        return "CurrentWeather{" +
                "mCoord=" + coord +
                ", mWeather=" + weather +
                ", base='" + base + '\''.toString() +
                ", mMain=" + main +
                ", mWind=" + wind +
                ", mClouds=" + clouds +
                ", dt=" + dt +
                ", mSys=" + sys +
                ", id=" + id +
                ", name='" + name + '\''.toString() +
                '}'.toString()
    }
}
