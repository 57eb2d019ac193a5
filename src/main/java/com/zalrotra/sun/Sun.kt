package com.zalrotra.sun

/** A day's light: its length in minutes, and sunrise and sunset as shown. */
data class Sun(val dayLengthMinutes: Int, val sunrise: String, val sunset: String)
