/*
 * Holds one hour's forecast, built by LoadHourlyForecastUseCase and shown by
 * HourlyGraphForecastAdapter.
 */
package com.zalrotra.hourly

import com.zalrotra.cloudcover.CloudCover
import com.zalrotra.comfort.Comfort
import com.zalrotra.precipitation.PrecipitationHourly
import com.zalrotra.pressure.Pressure
import com.zalrotra.temperature.Temperature
import com.zalrotra.visibility.Visibility
import com.zalrotra.wind.HourlyWindForecast

/**
 * uvIndex is the only nullable field; the use case leaves it null when the provider has no UV
 * index or the value doesn't parse as an integer.
 */
data class HourlyForecast(
    val dayOfWeek: Int,
    val localDate: String,
    val localTime: Int,
    val humidityPercentage: Int,
    val uvIndex: Int?,
    val conditionId: Int,
    val isNight: Boolean,
    val pressure: Pressure,
    val visibility: Visibility,
    val comfort: Comfort,
    val wind: HourlyWindForecast,
    val temperature: Temperature,
    val precipitation: PrecipitationHourly,
    val cloudCover: CloudCover
)
