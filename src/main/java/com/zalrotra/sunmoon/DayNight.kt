package com.zalrotra.sunmoon

import com.zalrotra.common.getMinutesOfDay
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DayNight {

    /** The instant [date] as a calendar in [timeZone]. */
    @JvmStatic
    fun getLocalCalendar(timeZone: TimeZone, date: Date): Calendar =
        Calendar.getInstance(timeZone).apply { time = date }

    /** Night is before sunrise or from sunset on, by the time of day; no sun times means day. */
    @JvmStatic
    fun isNight(now: Calendar, sunrise: Calendar?, sunset: Calendar?): Boolean {
        if (sunrise == null || sunset == null) return false
        val minutes = getMinutesOfDay(now)
        return minutes < getMinutesOfDay(sunrise) || minutes >= getMinutesOfDay(sunset)
    }

    @JvmStatic
    fun isNight(hour: Int, sunriseHour: Int, sunsetHour: Int): Boolean = hour < sunriseHour || hour >= sunsetHour
}
