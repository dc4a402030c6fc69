/*
 * Gson model of a response's "main" object: temperature, pressure, humidity and the "temp_min" and
 * "temp_max" keys. Only temp can be read from outside, and absent keys stay at 0.0.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

class Main {

    @SerializedName("temp")
    @Keep
    var temp: Double = 0.0

    @SerializedName("pressure")
    @Keep
    private var pressure: Double = 0.0

    @SerializedName("humidity")
    @Keep
    private var humidity: Double = 0.0

    @SerializedName("temp_min")
    @Keep
    private var tempMin: Double = 0.0

    @SerializedName("temp_max")
    @Keep
    private var tempMax: Double = 0.0

}
