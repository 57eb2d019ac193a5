package com.zalrotra.cloudcover

/** The cloud cover of one hour in percent (null when unknown), with the day's sun times. */
data class CloudCover(val localDate: String, val hour: Int, val percentage: Int?, val sunrise: Int, val sunset: Int)
