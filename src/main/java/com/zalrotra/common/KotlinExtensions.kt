package com.zalrotra.common

import java.util.Calendar

/** Minutes since midnight of a calendar's time of day; 0 when there is none. */
fun getMinutesOfDay(calendar: Calendar?): Int =
    if (calendar == null) 0 else calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]
