package com.zalrotra.weather.base

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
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

    /** A calendar's time in its own zone; "" without one. */
    @JvmStatic
    fun formatDate(calendar: Calendar?, pattern: String): String =
        if (calendar == null) "" else formatDate(calendar.time, calendar.timeZone, pattern)

    /** The day length from [sunrise] to [sunset] as hours and minutes: "12h 5m". */
    @JvmStatic
    fun formatDaylight(context: Context, sunrise: Calendar, sunset: Calendar): String {
        val minutes = Math.max(0L, (sunset.timeInMillis - sunrise.timeInMillis) / 60000L)
        return "${minutes / 60}h ${minutes % 60}m"
    }

    /** A stored yyMMdd date as a short weekday and day ("Thu 17"); the text itself when it does not parse. */
    @JvmStatic
    fun formatDate(context: Context, yyMMdd: String): String {
        val date = runCatching { SimpleDateFormat("yyMMdd", java.util.Locale.US).parse(yyMMdd) }.getOrNull() ?: return yyMMdd
        return SimpleDateFormat("EEE d").format(date)
    }
}
