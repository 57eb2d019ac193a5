/*
 * Carries which location and how many days a daily forecast load needs.
 */
package com.zalrotra.daily

data class LoadDailyForecastUseCaseParams(val locationIndex: Int, val days: Int)
