package com.zalrotra.alerts

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.app.NotificationCompat
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities

/** The alert for a forecast hour colder than the low limit or warmer than the high limit. */
object WeatherTemperatureAlerts : AlertTimes() {

    /** [title] says which limit ([limit] °C, shown in the user's unit) the hour of [localDate] and [localTime] crosses. */
    fun showTemperatureAlert(
        context: Context,
        myLocation: MyLocation,
        prefs: Prefs,
        isCelsius: Boolean,
        limit: Int,
        locationIndex: Int,
        localDate: String,
        localTime: Int,
        title: String,
        icon: Drawable?
    ) {
        val time = getHourDateTime(localTime, parseLocalDate(localDate))
        val text = context.getString(
            R.string.temp_alert_text, WeatherUtilities.formatTempWithUnit(limit.toFloat(), isCelsius, true), dateTimeFormat.format(time)
        )
        WeatherAlertUtilities.showNotification(
            context, locationIndex, icon, Locations.getInstance(context)[locationIndex].locationName + ": " + title,
            text, 10002, NotificationCompat.PRIORITY_HIGH, null, null
        )
    }
}
