/*
 * Posts the strong-wind alert for one forecast hour. The limit, stored in km/h, is shown in the
 * user's unit. The alert carries the date and hour when it is expected, titled with the saved
 * location's name.
 */
package com.zalrotra.alerts

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.base.WeatherUnits

/** The alert for a forecast hour whose wind passes the strong-wind limit. */
object WeatherWindAlerts : AlertTimes() {

    /** [strongWind] is the limit in km/h; it is shown in [unit]. */
    fun showWindAlert(
        context: Context,
        myLocation: MyLocation,
        prefs: Prefs,
        unit: WeatherUnits.WindSpeedUnit,
        strongWind: Int,
        locationIndex: Int,
        localDate: String,
        localTime: Int
    ) {
        // The row's "yyMMdd" day is combined with its hour, with minutes and smaller fields set to
        // zero. A day that does not parse throws.
        val time = getHourDateTime(localTime, parseLocalDate(localDate))
        // The limit text is the formatted speed followed by the unit's label.
        val limit = WeatherUtilities.formatWindSpeed(strongWind.toFloat(), unit) + " " +
            WeatherUtilities.getWindUnitLabel(context, unit)
        // Id 10003 is separate from the condition (10001) and temperature (10002) ids, so each
        // kind keeps one notification of its own.
        WeatherAlertUtilities.showNotification(
            context, locationIndex, AppCompatResources.getDrawable(context, R.drawable.ic_alert),
            Locations.getInstance(context)[locationIndex].locationName + ": " + context.getString(R.string.wind_alert_title),
            context.getString(R.string.wind_alert_text, limit, dateTimeFormat.format(time)),
            10003, NotificationCompat.PRIORITY_HIGH, null, null
        )
    }
}
