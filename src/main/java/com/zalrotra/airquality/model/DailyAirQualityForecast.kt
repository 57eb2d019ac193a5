package com.zalrotra.airquality.model

/** One pollutant's air-quality index; for the overall index, the leading pollutant (0..5). */
data class PollutantIndex(val aqi: Int, val pollutantType: Int = 0)

/** The air quality of one day: each pollutant's index and the overall one. */
data class DailyAirQualityForecast(
    val dateTime: String,
    val co: PollutantIndex,
    val no2: PollutantIndex,
    val o3: PollutantIndex,
    val so2: PollutantIndex,
    val pm25: PollutantIndex,
    val pm10: PollutantIndex,
    val overall: PollutantIndex
)
