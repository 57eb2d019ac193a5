package com.zalrotra.utilities

import com.zalrotra.weather.base.TimezoneUtilities
import java.util.Calendar

object CalendarUtilities {

    /** The same moment seen in the zone [timezone] (as stored with a location). */
    @JvmStatic
    fun withTimezone(calendar: Calendar, timezone: String?): Calendar =
        Calendar.getInstance(TimezoneUtilities.getTimeZone(timezone)).apply { timeInMillis = calendar.timeInMillis }

    /** Now, in the zone [timezone]. */
    @JvmStatic
    fun getCalendarForTimezone(timezone: String?): Calendar = Calendar.getInstance(TimezoneUtilities.getTimeZone(timezone))
}
