/*
 * Works out which quarter of the day it is now and posts the alert for a watched weather
 * condition. Each quarter is six hours long and has an id made from its start day and its number.
 * The alert names the saved location, the condition and the hour it is expected.
 */
package com.zalrotra.alerts

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat
import com.zalrotra.AppConfig
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.WeatherConditions
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weather.data.WeatherHourlyCondition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The alert for a watched weather condition expected in the current part of the day. */
object WeatherConditionAlerts {

    /** A part of the day: [number] 0 night (0-6 h), 1 morning, 2 afternoon, 3 evening; [id] names it and its day. */
    class Period(val number: Int, val name: String, val id: String, val start: Date, val end: Date)

    /**
     * Indexed by the period number, 0 to 3.
     */
    private val names = arrayOf("night", "morning", "afternoon", "evening")

    fun currentPeriod(): Period {
        val now = Calendar.getInstance()
        /**
         * Integer division by 6 picks the quarter. For example, 14:35 gives 14 / 6 = 2, which is
         * afternoon.
         */
        val number = now[Calendar.HOUR_OF_DAY] / 6
        /**
         * The clone keeps `now` untouched. The start is moved to the quarter's first hour, so
         * 14:35 gives 12:00:00.000.
         */
        val start = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, number * 6)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        /**
         * Adding to the calendar rolls over midnight. The evening quarter starting at 18:00 ends
         * at 00:00 of the next day.
         */
        val end = (start.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 6) }
        /**
         * The id uses the start day, so every moment in one quarter shares an id, such as
         * "yyyyMMdd-2" for the afternoon.
         */
        val id = SimpleDateFormat("yyyyMMdd", Locale.US).format(start.time) + "-" + number
        return Period(number, names[number], id, start.time, end.time)
    }

    /** Names the condition of [hour] and the hour it is expected at. */
    fun showAlert(
        context: Context,
        appConfig: AppConfig,
        myLocation: MyLocation,
        prefs: Prefs,
        locationIndex: Int,
        data: WeatherDataV2,
        hour: WeatherHourlyCondition
    ) {
        val condition = WeatherConditions.getConditionDescription(context, hour.conditionId, false)
        // The fixed id 10001 means a new condition alert replaces the last one. The hour is
        // padded, so localTime 7 reads "07:00". locationIndex must name a saved location, or the
        // list lookup throws.
        WeatherAlertUtilities.showNotification(
            context, locationIndex, AppCompatResources.getDrawable(context, R.drawable.ic_alert),
            Locations.getInstance(context)[locationIndex].locationName,
            context.getString(R.string.condition_alert_text, condition, String.format(Locale.US, "%02d:00", hour.localTime)),
            10001, NotificationCompat.PRIORITY_HIGH, null, null
        )
    }
}
