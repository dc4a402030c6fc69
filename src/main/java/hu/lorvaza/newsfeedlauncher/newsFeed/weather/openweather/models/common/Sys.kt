/*
 * Gson model of a response's "sys" object, with the country and the sunrise and sunset values.
 * Missing keys leave null or 0.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

class Sys {

    @SerializedName("country")
    @Keep
    private var country: String? = null

    @SerializedName("sunrise")
    @Keep
    private var sunrise: Long = 0

    @SerializedName("sunset")
    @Keep
    private var sunset: Long = 0

}
