/*
 * One hourly wind entry ready for display: raw km/h values for comparison, formatted speed
 * strings, the chill temperature with its unit sign, an alert flag and the window's peak speed.
 */
package com.zalrotra.wind

import com.zalrotra.weather.base.WeatherUnits

data class WindForecast(
    val localDate: String,
    val localTime: Int,
    val speed: String,
    val windSpeedKmph: Float,
    val windGustKmph: Float?,
    val gusts: String?,
    val direction: String,
    val chillTemperature: Float?,
    val temperatureUnit: String,
    val short: String,
    val windUnit: WeatherUnits.WindSpeedUnit,
    val hasAlert: Boolean,
    val maxSpeed: Float
)
