package com.zalrotra.sunmoon

import com.zalrotra.common.getMinutesOfDay
import com.zalrotra.weather.base.TimezoneUtilities
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DayNight {

    /** The instant [date] as a calendar in [timeZone]. */
    @JvmStatic
    fun getLocalCalendar(timeZone: TimeZone, date: Date): Calendar =
        Calendar.getInstance(timeZone).apply { time = date }

    /** The instant [date] as a calendar in the zone of a stored id. */
    @JvmStatic
    fun getLocalCalendar(timezone: String?, date: Date): Calendar =
        getLocalCalendar(TimezoneUtilities.getTimeZone(timezone), date)

    /** Night is before sunrise or from sunset on, by the time of day; no sun times means day. */
    @JvmStatic
    fun isNight(now: Calendar, sunrise: Calendar?, sunset: Calendar?): Boolean {
        if (sunrise == null || sunset == null) return false
        val minutes = getMinutesOfDay(now)
        return minutes < getMinutesOfDay(sunrise) || minutes >= getMinutesOfDay(sunset)
    }

    @JvmStatic
    fun isNight(hour: Int, sunriseHour: Int, sunsetHour: Int): Boolean = hour < sunriseHour || hour >= sunsetHour

    /** Whether [hour] lies between sunrise and sunset: the opposite of [isNight]. */
    @JvmStatic
    fun isDayTime(hour: Int, sunriseHour: Int, sunsetHour: Int): Boolean = !isNight(hour, sunriseHour, sunsetHour)
}
