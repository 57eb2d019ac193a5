package com.zalrotra.weather.base

import java.util.Locale

object FormatUtilities {

    /** An hour of the day (0-23): "14:00" on a 24-hour clock, "2 PM" on a 12-hour one. */
    @JvmStatic
    fun formatHour(hour: Int, is24Hour: Boolean): String = formatTime(hour, is24Hour, is24Hour)

    /** An hour of the day (0-23) as text; [withMinutes] adds ":00" ("14:00", "2:00 PM"). */
    @JvmStatic
    fun formatTime(hour: Int, is24Hour: Boolean, withMinutes: Boolean): String {
        val h = Math.floorMod(hour, 24)
        if (is24Hour) return if (withMinutes) String.format(Locale.US, "%02d:00", h) else h.toString()
        val h12 = if (h % 12 == 0) 12 else h % 12
        val suffix = if (h < 12) "AM" else "PM"
        return if (withMinutes) "$h12:00 $suffix" else "$h12 $suffix"
    }
}
