package com.zalrotra.weather.parsers.nws

import com.zalrotra.common.copy
import com.zalrotra.common.formatDate
import com.zalrotra.common.parseDate
import com.zalrotra.common.toCalendar
import com.zalrotra.weather.data.WeatherHourlyCondition
import com.yandex.div.core.downloader.QP.DvGa
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import timber.log.Timber

object NwsUtils {
    @JvmStatic
    fun addOneHour(date: Date?): Date {
        // Calendar.HOUR addition carries into the date, so 23:30 becomes 00:30 of the next day.
        val cal = date.toCalendar().copy()
        cal.add(Calendar.HOUR, 1)
        return cal.time
    }

    @JvmStatic
    fun parseValidTime(validTime: String): Date {
        // Formats are tried in order: numeric offset, then Date.toString() style, then a literal
        // 'Z'. The !! turns a null result into an exception so the next format is tried, and a
        // failure of the last one reaches the caller.
        return try {
            parseDate(validTime, "yyyy-MM-dd'T'HH:mm:ssZ")!!
        } catch (e: Exception) {
            try {
                parseDate(validTime, "EEE MMM dd HH:mm:ss zzz yyyy")!!
            } catch (e1: Exception) {
                parseDate(validTime, "yyyy-MM-dd'T'HH:mm:ss'Z'")!!
            }
        }
    }

    @JvmStatic
    fun findHourlyConditionIndex(
        hourlyConditions: ArrayList<WeatherHourlyCondition>,
        targetHourDate: Date?,
        timeZone: String
    ): Int {
        // An unknown zone ID gives GMT rather than an error.
        val locationTimeZone = TimeZone.getTimeZone(timeZone)

        // Date and hour are formatted in the location's zone to match the local yyMMdd and hour
        // keys of the hourly list. Returns -1 when nothing matches.
        val targetDateString =
            formatDate(targetHourDate, "yyMMdd", locationTimeZone, Locale.ENGLISH)
        val targetLocalHour =
            formatDate(targetHourDate, "HH", locationTimeZone, Locale.ENGLISH).toInt()

        return hourlyConditions.indexOfFirst {
            it.localDate == targetDateString && it.localTime == targetLocalHour
        }
    }

    /**
     * Parses the duration part of an NWS validTime interval into total hours.
     *
     * Supported formats include:
     *  - ".../PT3H" -> returns 3
     *  - ".../PT23H" -> returns 23
     *  - ".../P1D" -> returns 24
     *  - ".../P1DT11H" -> returns 35
     *
     * @param validTime The validTime interval string.
     * @return The total number of hours, or throws an exception if the string is malformed.
     */
    @JvmStatic
    fun parseForecastHours(validTime: String): Int {
        // Use runCatching to handle potential parsing exceptions gracefully.
        return runCatching {
            // Try to parse the most common format first: ".../PT...H"
            val timePart = validTime.split("/PT")[1]
            // For ".../P1DT11H" there is no "/PT", so [1] throws and the next format is tried.
            val hoursString = timePart.removeSuffix("H")
            return@runCatching hoursString.toInt()
        }.recoverCatching {
            // If the first attempt fails, try the ".../P...DT...H" format.
            val datePart = validTime.split("/P")[1]
            val daysString = datePart.split("DT")[0]

            // This splits the whole string, so "DT" must occur only in the duration part.
            val timePartAfterDays = validTime.split("DT")[1]
            val hoursString = timePartAfterDays.removeSuffix("H")

            val days = daysString.toInt()
            val hours = hoursString.toInt()

            // For "P1DT11H": 1 * 24 + 11 = 35.
            return@recoverCatching (days * 24) + hours

        }.recoverCatching {
            // If both fail, try the simpler ".../P...D" format.
            val datePart = validTime.split("/P")[1]
            // Only reached when there is no "DT", for example "P2D" gives 2 * 24 = 48.
            val daysString = datePart.removeSuffix("D")

            val days = daysString.toInt()

            return@recoverCatching days * 24

        }.onFailure { exception ->
            // If all attempts fail, log it and rethrow.
            Timber.e(exception, DvGa.RJPFiOLMyRi + validTime)
        }.getOrThrow() // getOrThrow will re-throw the exception if the result is a failure.
    }
}
