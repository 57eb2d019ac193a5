package com.zalrotra.comfort

import com.zalrotra.utilities.WeatherUtilities
import kotlin.math.ln

object ComfortUtils {

    /** The dew point is the given one, else worked out from temperature and humidity (Magnus). */
    fun buildComfort(temp: Float, humidity: Float, dewPoint: Float?, isCelsius: Boolean): Comfort {
        val dp = dewPoint ?: if (humidity > 0) {
            val g = ln(humidity / 100.0) + 17.62 * temp / (243.12 + temp)
            (243.12 * g / (17.62 - g)).toFloat()
        } else null
        return Comfort(humidity, dp?.let { WeatherUtilities.convertTemperature(it, isCelsius) })
    }
}
