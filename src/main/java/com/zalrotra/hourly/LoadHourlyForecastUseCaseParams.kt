/*
 * Location index and maximum hour count for loading the hourly forecast.
 */
package com.zalrotra.hourly

data class LoadHourlyForecastUseCaseParams(val locationIndex: Int, val limit: Int)
