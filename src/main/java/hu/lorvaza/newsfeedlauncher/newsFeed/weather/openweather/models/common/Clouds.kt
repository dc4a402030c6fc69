/*
 * Gson model for the clouds object, holding "all" (default 0.0).
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

class Clouds {

    @SerializedName("all")
    @Keep
    private var all: Double = 0.0

}
