/*
 * Gson model of a JSON "coord" object; a missing key leaves the value at 0.0.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

class Coord {

    @SerializedName("lon")
    @Keep
    var lon: Double = 0.0

    @SerializedName("lat")
    @Keep
    var lat: Double = 0.0

}
