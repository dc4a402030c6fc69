/*
 * Holds one weather condition entry from JSON, and offers two derived forms of its description
 * that uppercase the first character.
 */
package hu.lorvaza.weather.models.common

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class Weather {
    @SerializedName("id")
    @Keep
    var id: Int = 0

    @SerializedName("main")
    @Keep
    var main: String = ""

    @SerializedName("description")
    @Keep
    var description: String = ""

    @SerializedName("icon")
    @Keep
    var icon: String? = null

    override fun toString(): String {
        return "Weather{id=$id, main='$main', description='$description', icon='$icon'}"
    }

    /**
     * Empty text gives an empty result; otherwise only the first character changes, so "light
     * rain" becomes "Light rain".
     */
    val capitalizedDescription: String
        get() = if (description.isNotEmpty()) {
            Character.toUpperCase(description[0]) + description.substring(1)
        } else {
            ""
        }


    /**
     * Text of two characters or fewer is returned unchanged, so "ab" stays "ab" while "fog"
     * becomes "Fog".
     */
    val correctedDescription: CharSequence
        get() = if (description.length > 2) {
            Character.toUpperCase(description[0]) + description.substring(1)
        } else {
            description
        }
}
