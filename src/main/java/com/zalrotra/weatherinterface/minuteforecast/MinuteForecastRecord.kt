/*
 * Holds one minute forecast row; data class equality drives content diffing, and index drives row
 * identity.
 */
package com.zalrotra.weatherinterface.minuteforecast

data class MinuteForecastRecord(
    val index: Int,
    val iselected: Boolean,
    val timestampMillis: Long,
    val conditionId: Int,
    val isNight: Boolean,
    val precipitationRain: String,
    val precipitationSnow: String,
)
