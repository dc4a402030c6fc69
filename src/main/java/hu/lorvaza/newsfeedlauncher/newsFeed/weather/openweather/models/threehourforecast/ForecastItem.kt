/*
 * One step of a three-hour forecast as Gson maps it: the "dt" value, a Main block with the
 * temperature, the weather entries, clouds, wind and the "dt_txt" text. Absent keys keep the
 * defaults set here.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.threehourforecast

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common.Clouds
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common.Main
import hu.lorvaza.weather.models.common.Weather
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common.Wind

class ForecastItem {

    @SerializedName("dt")
    @Keep
    private var dt: Long = 0

    @SerializedName("main")
    @Keep
    var main: Main? = null

    /**
     * Stays the empty list when the key is absent, because Gson only assigns the keys it finds.
     */
    @SerializedName("weather")
    @Keep
    private var weather: List<Weather> = emptyList()

    @SerializedName("clouds")
    @Keep
    private var clouds: Clouds? = null

    @SerializedName("wind")
    @Keep
    private var wind: Wind? = null

    @SerializedName("dt_txt")
    @Keep
    var dtTxt: String? = null

}
