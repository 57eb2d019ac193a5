/*
 * Holds one hour of wind data with speeds in the chosen unit, a Beaufort index and an alert flag,
 * and overrides toString to print its fields in declaration order.
 */
package com.zalrotra.wind

import androidx.navigation.common.strings.wCrkkdncPWGh
import com.zalrotra.weather.base.WeatherUnits

data class HourlyWindForecast(
    val speed: Float?,
    val gusts: Float?,
    val direction: String,
    val chillTemperature: Float?,
    val short: String,
    val unit: WeatherUnits.WindSpeedUnit,
    val hasAlert: Boolean,
    val beaufortIndex: Int,
) {
    override fun toString(): String =
        "HourlyWindForecast(speed=" + speed + ", gusts=" + gusts + wCrkkdncPWGh.WZdcyeaONpjdka + direction +
            ", chillTemperature=" + chillTemperature + ", short=" + short + ", unit=" + unit + ", hasAlert=" +
            hasAlert + ", beaufortIndex=" + beaufortIndex + ")"
}
