package com.zalrotra.comfort

/** Relative humidity in percent and the dew point in the selected unit. */
data class Comfort(val humidity: Float, val dewPoint: Float?)
