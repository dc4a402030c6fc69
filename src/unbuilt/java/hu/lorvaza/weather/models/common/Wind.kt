package hu.lorvaza.weather.models.common

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

class Wind {

  /**
   * The angle of wind in degrees
   */
  @SerializedName("deg")
  @Keep
  private var deg: Double = 0.0


  /**
   * The wind speed
   */
  @SerializedName("speed")
  @Keep
  private var speed: Double = 0.0
}
