/*
 * One hourly row emitted by LoadPrecipitationDataUseCase.
 */
package com.zalrotra.precipitation

data class Precipitation(
    val localDate: String,
    val localTime: Int,
    val percentage: Int?,
    val quantity: Float?,
    val unit: String,
    val isSnowCondition: Boolean,
)
