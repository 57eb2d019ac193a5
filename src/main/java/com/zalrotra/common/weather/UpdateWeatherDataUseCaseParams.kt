package com.zalrotra.common.weather

/** locationIndex -1 updates every saved location; manual refreshes skip the HTTP cache. */
data class UpdateWeatherDataUseCaseParams(val locationIndex: Int, val manual: Boolean)
