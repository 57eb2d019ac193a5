package com.zalrotra.common

import android.util.Pair
import java.util.Calendar

/** Minutes since midnight of a calendar's time of day; 0 when there is none. */
fun getMinutesOfDay(calendar: Calendar?): Int =
    if (calendar == null) 0 else calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]

/** Coordinates rounded to the given number of decimals, as (latitude, longitude). */
fun roundCoordinates(decimals: Int, latitude: Double, longitude: Double): Pair<Double, Double> {
    val scale = Math.pow(10.0, decimals.toDouble())
    return Pair(Math.round(latitude * scale) / scale, Math.round(longitude * scale) / scale)
}
