package com.zalrotra.weather.base

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/** Dates formatted with a pattern in a time zone. */
object DateFormatUtilities {

    @JvmStatic
    fun formatDate(date: Date, timeZone: TimeZone, pattern: String): String {
        val format = SimpleDateFormat(pattern)
        format.timeZone = timeZone
        return format.format(date)
    }

    /** [zoneId] is a location's zone as stored ("Europe/Oslo" or "GMT+01:00"). */
    @JvmStatic
    fun formatDateInZone(date: Date, zoneId: String, pattern: String): String =
        formatDate(date, TimezoneUtilities.getTimeZone(zoneId), pattern)
}
