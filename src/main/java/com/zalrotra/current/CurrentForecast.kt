package com.zalrotra.current

import com.zalrotra.daily.DailyForecast
import com.zalrotra.hourly.HourlyForecast

/** The current conditions: the first forecast day and the present hour. */
data class CurrentForecast(
    val lastUpdateMillis: Long,
    val issueText: String?,
    val dailyForecast: DailyForecast,
    val hourlyForecast: HourlyForecast
)
