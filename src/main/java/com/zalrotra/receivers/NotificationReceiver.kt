/*
 * Handles the two actions attached to the ongoing weather notification. "enkey_forecast_toggle"
 * flips whether the notification includes the hourly forecast and rebuilds it for the first saved
 * location. "enkey_settings" opens the settings screen class supplied by AppConfig. Any other
 * action is logged and ignored.
 */
package com.zalrotra.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrotra.AppConfig
import com.zalrotra.common.Utilities
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.NotificationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weatherinterface.launcher.LauncherActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BroadcastReceiver::class)
class NotificationReceiver: Hilt_NotificationReceiver() {

    @Inject lateinit var prefs: Prefs
    @Inject lateinit var appConfig: AppConfig
    @Inject lateinit var appSettings: AppSettings
    @Inject lateinit var myLocation: MyLocation

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        Utilities.writeLogAsync(context, "NotificationReceiver.onReceive, ${intent.action}")

        if (intent.action == null) {
            return
        }

        if (intent.action == "enkey_forecast_toggle") {
            var weatherData: WeatherDataV2? = null
            // If reading the first location fails or it has no weather data, the toggle is dropped
            // silently and the preference stays unchanged.
            try {
                val mLoc = Locations.getInstance(context)
                weatherData = mLoc[0].weatherData
            } catch (e: Exception) {
                return
            }
            if (weatherData == null) {
                return
            }

            // The rebuilt notification carries this intent, which opens LauncherActivity with
            // location_index 0 and forecast_type 1.
            val intent1 = Intent(context, LauncherActivity::class.java)
            intent1.putExtra("location_index", 0)
            intent1.putExtra(
                "forecast_type",
                1
            )

            val wd = WeatherUtilities.getCurrentCondition(
                context,
                prefs,
                0
            ) ?: return

            val tc = wd.tempCelsius

            // The value returned by convertTemp for the user's unit picks the notification colour
            // through getColorForIndex.
            val tempColorIndex = WeatherUtilities.convertTemp(tc, appSettings.isCelsius)

            // swtich between containing the hourly forecast and not
            val hf = !prefs.getBoolean("expnot_hourlyforecast", false)
            // The flipped value is saved before the rebuild, so each tap alternates between
            // showing and hiding the hourly forecast.
            prefs.putBoolean("expnot_hourlyforecast", hf)
            NotificationUtilities.showOngoingNotification(
                context,
                appConfig,
                myLocation,
                prefs,
                true,
                appSettings.isCelsius,
                WeatherIconUtilities.getNotificationTheme(prefs),
                appConfig.getColorForIndex(tempColorIndex),
                intent1
            )
        } else if (intent.action == "enkey_settings") {
            // open settings
            val cls: Class<*> = appConfig.getSettingsClass()
            // The flags start the settings screen in a fresh task and clear what was there. A new
            // task is needed because a receiver's context is not an activity.
            val bActivityIntent = Intent(context, cls)
            bActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            bActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            bActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            bActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(bActivityIntent)
        }
    }
}
