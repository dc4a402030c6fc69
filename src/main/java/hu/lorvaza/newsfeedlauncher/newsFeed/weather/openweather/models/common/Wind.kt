/*
 * Gson model for the wind object: deg and speed, each 0.0 if absent.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

class Wind {

    @SerializedName("deg")
    @Keep
    private var deg: Double = 0.0

    @SerializedName("speed")
    @Keep
    private var speed: Double = 0.0

}
