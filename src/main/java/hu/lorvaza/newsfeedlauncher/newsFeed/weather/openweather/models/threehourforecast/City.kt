/*
 * Gson model of the city block of a three-hour forecast response: id, name, country and a nested
 * Coord. Gson fills the private fields by reflection, and absent keys leave 0 or null.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.threehourforecast

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.common.Coord

class City {

    @SerializedName("id")
    @Keep
    private var id: Long = 0

    @SerializedName("name")
    @Keep
    private var name: String? = null

    @SerializedName("coord")
    @Keep
    private var coord: Coord? = null

    @SerializedName("country")
    @Keep
    private var country: String? = null

}
