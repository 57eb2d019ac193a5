/*
 * Starts the app's recurring background tasks from a single call. It reads the stored refresh
 * period and passes weather and location scheduling to their helper objects. It enqueues the
 * hourly alert worker itself. Then, depending on two boolean preferences, it arms the hour alarm
 * and shows the forecast notification. Each step runs whether or not an earlier one failed,
 * because failures are caught or logged where they happen.
 */
package com.zalrotra.receivers

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.zalrotra.AppConfig
import com.zalrotra.common.Utilities
import com.zalrotra.common.location.MyLocation
import com.zalrotra.config.RcHelper
import com.zalrotra.services.WeatherAlertUpdateWorker
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.NotificationUtilities
import com.zalrotra.utilities.Prefs
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object BackgroundJobUtilities {

    fun startBackgroundJobs(
        context: Context,
        appConfig: AppConfig,
        settings: AppSettings,
        myLocation: MyLocation,
        prefs: Prefs,
        rcHelper: RcHelper) {
        Utilities.writeLogAsync(
            context,
            "[bcr] starting jobs"
        )

        // This stays 0 when the stored text is not a whole number. scheduleWeatherUpdates treats 0
        // as a request to cancel, so an unparsable value stops weather updates rather than falling
        // back to the "180" default.
        var refreshPeriod = 0
        try {
            refreshPeriod = prefs.getString("refreshPeriod", "180").toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        // weather forecast updates
        WeatherUpdateUtilities.scheduleWeatherUpdates(
            context,
            prefs,
            refreshPeriod
        )
        // location updates
        LocationUpdateUtilities.scheduleLocationUpdates(
            context,
            rcHelper,
            prefs
        )
        // alerts updates
        Utilities.writeLogAsync(context, "[auw] [puw] start periodic updates")
        // The request runs hourly, first about 4 minutes after enqueue, and retries with linear
        // 3-minute backoff. Because the unique name "alert_updates" uses KEEP, calling this again
        // leaves an existing chain and its timing untouched.
        try {
            val periodicWorkRequest = PeriodicWorkRequest.Builder(
                WeatherAlertUpdateWorker::class.java,
                1,
                TimeUnit.HOURS
            )
                .addTag("WeatherAlertUpdateWorker")
                .setInitialDelay(4, TimeUnit.MINUTES)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 3, TimeUnit.MINUTES)
                .build()

            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    "alert_updates",
                    ExistingPeriodicWorkPolicy.KEEP,
                    periodicWorkRequest
                )
        } catch (e: Exception) {
            Utilities.logException(e, context)
        }

        val playHourSound = prefs.getBoolean("playHourSound", false)
        if (playHourSound) {
            HourAlarmUtilities.scheduleHourAlarm(context)
        }

        val displayWeatherForecastNotification =
            prefs.getBoolean("displayWeatherForecastNotification", false)
        if (displayWeatherForecastNotification) {
            // The notification is built in a new Default-dispatcher scope that nothing holds or
            // cancels, so this method returns before the notification appears.
            CoroutineScope(Dispatchers.Default).launch {
                Utilities.writeLogAsync(context, "[bcr] display temp notification")

                val isCelsius = settings.isCelsius
                NotificationUtilities.showWeatherNotification(
                    context,
                    appConfig,
                    myLocation,
                    prefs,
                    isCelsius
                )
            }
        }
    }
}
