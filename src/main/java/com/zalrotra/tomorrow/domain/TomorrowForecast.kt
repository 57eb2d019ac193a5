/*
 * Holds one day's forecast as a single value: day-part periods, hourly series for several
 * measures, and moon and sun data.
 */
package com.zalrotra.tomorrow.domain

import com.zalrotra.sun.Sun
import com.zalrotra.wind.HourlyWindForecast

/**
 * Every property has a default, so the class can be built with no arguments and gives empty lists
 * and zeroed moon fields.
 */
data class TomorrowForecast(
    val localDate: String = "",
    val periods: List<ForecastTomorrowPeriod> = listOf(),
    val temperature: List<RangeTypeFloat> = listOf(),
    val precipitation: List<HourlyPrecipitationForecast> = listOf(),
    val wind: List<HourlyWindForecast> = listOf(),
    val uv: List<HourlyUvForecast> = listOf(),
    val cloudCover: List<HourlyCloudCoverForecast> = listOf(),
    val moonPhase: Int = 0,
    val illumination: Double = 0.0,
    val age: Double = 0.0,
    val sun: Sun = Sun(0, "", "")
)
