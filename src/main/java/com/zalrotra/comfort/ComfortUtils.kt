package com.zalrotra.comfort

import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.utilities.WeatherUtilities

object ComfortUtils {

    /** The dew point is the given one, else worked out from temperature and humidity (Magnus). */
    fun buildComfort(temp: Float, humidity: Float, dewPoint: Float?, isCelsius: Boolean): Comfort {
        val dp = dewPoint ?: if (humidity > 0) BaseWeatherUtilities.dewPointCelsius(temp, humidity) else null
        return Comfort(humidity, dp?.let { WeatherUtilities.convertTemperature(it, isCelsius) })
    }
}
