/*
 * One hour's values from buildPrecipitationHourly; hidden fields are null.
 */
package com.zalrotra.precipitation

data class PrecipitationHourly(
    val percentage: Float?,
    val quantity: Float?,
    val unit: String,
    val isSnowCondition: Boolean,
)
