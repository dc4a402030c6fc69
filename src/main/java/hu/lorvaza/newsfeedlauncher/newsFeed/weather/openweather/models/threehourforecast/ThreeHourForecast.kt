/*
 * Gson model of a three-hour forecast response. The forecast entries are exposed read-only through
 * list. The other fields are private and surface only in toString.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.threehourforecast

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

class ThreeHourForecast {

    @SerializedName("cod")
    @Keep
    private var cod: String? = null

    @SerializedName("message")
    @Keep
    private var message: Double = 0.0

    @SerializedName("cnt")
    @Keep
    private var cnt: Int = 0

    /**
     * An empty list stays when the JSON lacks "list". A private setter leaves reassignment to
     * Gson's reflection.
     */
    @SerializedName("list")
    @Keep
    var list: List<ForecastItem> = emptyList()
        private set

    @SerializedName("city")
    @Keep
    private var city: City? = null

    /**
     * cod is quoted as cod='…', and prints null when absent.
     */
    override fun toString(): String {
        return "ThreeHourForecast{" +
                "cod='" + cod + '\''.toString() +
                ", message=" + message +
                ", cnt=" + cnt +
                ", mList=" + list +
                ", mCity=" + city +
                '}'.toString()
    }
}
