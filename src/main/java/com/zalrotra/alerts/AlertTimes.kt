package com.zalrotra.alerts

import com.zalrotra.common.parseDate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The hour of a forecast row as a time: rows give their day as "yyMMdd" and their hour apart. */
open class AlertTimes {
    /** How the time of the last alert is stored. */
    val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    /** A day, to tell whether two alerts fall on the same day. */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    fun parseLocalDate(localDate: String): Date = parseDate(localDate, "yyMMdd")!!

    fun getHourDateTime(localTime: Int, date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, localTime)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time
}
