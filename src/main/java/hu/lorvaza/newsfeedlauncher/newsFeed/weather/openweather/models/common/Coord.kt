package hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

class Coord {

    @SerializedName("lon")
    @Keep
    private var lon: Double = 0.0

    @SerializedName("lat")
    @Keep
    private var lat: Double = 0.0

}
