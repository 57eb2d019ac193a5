/*
 * Holds one day's forecast ready for display: temperatures in the unit named by temperatureUnit,
 * an optional dew point and humidity, pressure, wind and precipitation objects, and sunrise and
 * sunset as minutes.
 */
package com.zalrotra.daily

import com.zalrotra.precipitation.PrecipitationHourly
import com.zalrotra.pressure.Pressure
import com.zalrotra.wind.HourlyWindForecast

data class DailyForecast(
    val dayOfWeek: Int,
    val localDate: String,
    val conditionId: Int,
    val highTemperature: Float,
    val lowTemperature: Float,
    val dewPoint: Float?,
    val humidity: Float?,
    val temperatureUnit: String,
    val pressure: Pressure,
    val wind: HourlyWindForecast,
    val precipitation: PrecipitationHourly,
    val sunriseMinutes: Int,
    val sunsetMinutes: Int,
    val descriptionDay: String?,
    val descriptionNight: String?
)
