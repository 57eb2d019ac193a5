package com.zalrotra.weather.parsers.metno

import com.zalrotra.weather.base.TimezoneUtilities
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin

/** Sunrise and sunset (the NOAA solar equations), as calendars in the location's time zone. */
object SunHelper {

    /**
     * The sunrise (or sunset) of the day of [date] (today by default) at a place; at the poles'
     * polar day or night, noon.
     */
    @JvmStatic
    @JvmOverloads
    fun getSunTime(latitude: Double, longitude: Double, timezone: String?, sunrise: Boolean, date: Date = Date()): Calendar {
        val zone: TimeZone = TimezoneUtilities.getTimeZone(timezone)
        val day = Calendar.getInstance(zone).apply { time = date }
        val n = day[Calendar.DAY_OF_YEAR]
        val gamma = 2 * Math.PI / 365 * (n - 1)
        val eqTime = 229.18 * (0.000075 + 0.001868 * cos(gamma) - 0.032077 * sin(gamma) -
            0.014615 * cos(2 * gamma) - 0.040849 * sin(2 * gamma))
        val decl = 0.006918 - 0.399912 * cos(gamma) + 0.070257 * sin(gamma) - 0.006758 * cos(2 * gamma) +
            0.000907 * sin(2 * gamma) - 0.002697 * cos(3 * gamma) + 0.00148 * sin(3 * gamma)
        val lat = Math.toRadians(latitude)
        val cosHa = (cos(Math.toRadians(90.833)) / (cos(lat) * cos(decl))) - Math.tan(lat) * Math.tan(decl)
        val ha = if (cosHa in -1.0..1.0) Math.toDegrees(acos(cosHa)) else 0.0
        val utcMinutes = 720 - 4 * (longitude + if (sunrise) ha else -ha) - eqTime
        val result = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            set(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH], 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.SECOND, (utcMinutes * 60).toInt())
        }
        return Calendar.getInstance(zone).apply { timeInMillis = result.timeInMillis }
    }
}
