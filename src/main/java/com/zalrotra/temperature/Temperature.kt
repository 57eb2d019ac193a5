package com.zalrotra.temperature

/** Temperatures in the unit named by [unit]; hasAlert is set past the warning limits. */
data class Temperature(
    val value: Float,
    val unit: String,
    val feelsLike: Float?,
    val dewPoint: Float?,
    val hasAlert: Boolean
)
