package com.zalrotra.temperature

import android.content.Context
import com.zalrotra.utilities.WeatherUtilities

object TemperatureUtils {

    /** The title of the temperature-unit menu item: the unit in use, "°C" or "°F". */
    @JvmStatic
    fun getUnitTitle(context: Context, isCelsius: Boolean): String = if (isCelsius) "°C" else "°F"

    /**
     * temp, feelsLike and dewPoint are in Celsius, as are the warning limits; the result is in the
     * selected unit. The alert is set, when alerts are on, at or past either limit.
     */
    fun buildTemperature(
        temp: Float,
        feelsLike: Float?,
        dewPoint: Float?,
        isCelsius: Boolean,
        checkAlert: Boolean,
        highLimit: Int,
        lowLimit: Int
    ) = Temperature(
        WeatherUtilities.convertTemperature(temp, isCelsius),
        if (isCelsius) "°C" else "°F",
        feelsLike?.let { WeatherUtilities.convertTemperature(it, isCelsius) },
        dewPoint?.let { WeatherUtilities.convertTemperature(it, isCelsius) },
        checkAlert && (temp >= highLimit || temp <= lowLimit)
    )
}
