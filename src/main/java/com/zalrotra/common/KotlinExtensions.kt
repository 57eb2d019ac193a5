package com.zalrotra.common

import android.util.Pair
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Minutes since midnight of a calendar's time of day; 0 when there is none. */
fun getMinutesOfDay(calendar: Calendar?): Int =
    if (calendar == null) 0 else calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]

/** Coordinates rounded to the given number of decimals, as (latitude, longitude). */
fun roundCoordinates(decimals: Int, latitude: Double, longitude: Double): Pair<Double, Double> {
    val scale = Math.pow(10.0, decimals.toDouble())
    return Pair(Math.round(latitude * scale) / scale, Math.round(longitude * scale) / scale)
}

/** A calendar of the date (now when null). */
fun Date?.toCalendar(): Calendar = Calendar.getInstance().apply { if (this@toCalendar != null) time = this@toCalendar }

/** A copy of the calendar. */
fun Calendar.copy(): Calendar = clone() as Calendar

/** A copy of the calendar at midnight of its day, in its zone. */
fun Calendar.startOfDay(): Calendar = copy().apply {
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}

/**
 * The date at the start of [text] read with [pattern] (trailing text is ignored); an unquoted "Z"
 * also reads ISO offsets such as "-05:00". Null when it does not parse.
 */
fun parseDate(text: String, pattern: String): Date? {
    val patterns = if (pattern.endsWith("ssZ")) listOf(pattern, pattern.removeSuffix("Z") + "XXX") else listOf(pattern)
    return patterns.firstNotNullOfOrNull { runCatching { SimpleDateFormat(it, Locale.US).parse(text) }.getOrNull() }
}

fun formatDate(date: Date?, pattern: String, timeZone: TimeZone = TimeZone.getDefault(), locale: Locale = Locale.getDefault()): String =
    SimpleDateFormat(pattern, locale).apply { this.timeZone = timeZone }.format(date ?: Date())

/** A number in text with a comma or dot decimal separator; 0 when it is not one. */
fun parseDouble(text: String?): Double = text?.trim()?.replace(',', '.')?.toDoubleOrNull() ?: 0.0

/** The number this text holds ("12.5" or "12,5"); 0 when it holds none. */
fun String?.toFloatValue(): Float = this?.trim()?.replace(',', '.')?.toFloatOrNull() ?: 0f

/** The number this text holds, read as a property: `tempCelsius.parseNumber`. */
val String?.parseNumber: Float get() = toFloatValue()

/** A copy of the calendar [days] days later (earlier when negative). */
fun Calendar.addDays(days: Int): Calendar = copy().apply { add(Calendar.DAY_OF_MONTH, days) }

/** The calendar's moment as a date. */
fun Calendar.toDate(): Date = time

/** The date [days] days after [date]. */
fun addDays(days: Int, date: Date): Date = date.toCalendar().addDays(days).toDate()

/** The same as [addDays]. */
fun shiftDate(days: Int, date: Date): Date = addDays(days, date)
