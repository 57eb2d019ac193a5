package com.zalrotra.tomorrow.domain

import com.zalrotra.precipitation.PrecipitationHourly
import com.zalrotra.wind.HourlyWindForecast

/** The parts of a day the tomorrow page shows, each named by its string resource. */
enum class DayPart(val id: String, val firstHour: Int, val lastHour: Int) {
    MORNING("day_period_morning", 6, 11),
    AFTERNOON("day_period_afternoon", 12, 17),
    EVENING("day_period_evening", 18, 23),
    OVERNIGHT("day_period_overnight", 0, 5),
}

/** One part of tomorrow: its temperature range, precipitation, humidity, wind and condition. */
data class ForecastTomorrowPeriod(
    val dayPart: DayPart,
    val tempMax: Float,
    val tempMin: Float,
    val precipitation: PrecipitationHourly,
    val humidity: Float?,
    val wind: HourlyWindForecast,
    val weatherCode: Int,
)

data class RangeTypeFloat(val min: Float, val max: Float)

data class HourlyPrecipitationForecast(val localTime: Int, val precipitation: PrecipitationHourly)

data class HourlyUvForecast(val localTime: Int, val uvIndex: Int?)

data class HourlyCloudCoverForecast(val localTime: Int, val percentage: Int?)
