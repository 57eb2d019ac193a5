/*
 * Schedules, reschedules or cancels the periodic weather worker from a period given in minutes. A
 * period of 0 cancels the unique "weather_updates" work. Any other value is raised to at least 30,
 * recorded as the last interval, given network constraints (none on MIUI), and enqueued. The
 * enqueue uses UPDATE when the interval changed and KEEP when it did not.
 */
package com.zalrotra.receivers

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.zalrotra.common.Utilities
import com.zalrotra.services.WeatherUpdateWorker
import com.zalrotra.utilities.MiUiUtils
import com.zalrotra.utilities.Prefs
import dagger.hilt.android.internal.earlyentrypoint.keys.PrefKeys
import java.util.concurrent.TimeUnit

object WeatherUpdateUtilities {

    /**
     * Schedule weather data updates
     * @param minutes - updatePeriod in minutes
     */
    fun scheduleWeatherUpdates(context: Context?, prefs: Prefs, minutes: Int) {
        Utilities.writeLogAsync(context, "[wpd] [wuw] start weather updates")
        var updatePeriod = minutes

        // Minutes is zero, stop weather updates
        if (updatePeriod == 0) {
            Utilities.writeLogAsync(context, "[wpd] [wuw] stopping weather updates")
            WorkManager.getInstance(context!!).cancelUniqueWork("weather_updates")
            return
        }

        // Schedule background job
        if (updatePeriod <= 15) {
            prefs.putString(
                PrefKeys.refreshPeriodKey,
                "30"
            )
            updatePeriod = 30
        }

        // The previous interval is captured before it is overwritten, so the enqueue policy below
        // still compares against the old value. For example, stored 180 and new 60 saves 60 and
        // enqueues with UPDATE.
        val lastRefershInterval = prefs.getLong(0L, "wx_last_refresh_interval")
        val updatePeriodLong = updatePeriod.toLong()

        if (lastRefershInterval != updatePeriodLong) {
            Utilities.writeLogAsync(context, "[wpd] [wuw] new interval")
            prefs.putLong(updatePeriodLong, "wx_last_refresh_interval")
        }

        try {
            val updateOnWifiAvailable = prefs
                .getBoolean(
                    "update_only_on_wifi_available",
                    false
                )

            var isMiui = false
            try {
                isMiui = MiUiUtils.isMiui()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Utilities.writeLogAsync(context, "[wpd] [wuw] miui is $isMiui")

            val constraints = if (isMiui) {
                Constraints.Builder()
                    .build()
            } else {
                Constraints.Builder()
                    .setRequiredNetworkType(if (updateOnWifiAvailable) NetworkType.UNMETERED else NetworkType.CONNECTED)
                    .build()
            }

            // The flex window is half the period. With 180 minutes, each run may happen anywhere
            // in the last 90 minutes of the period.
            val periodicWorkRequest = PeriodicWorkRequest.Builder(
                WeatherUpdateWorker::class.java,
                updatePeriodLong, TimeUnit.MINUTES, // interval, at least 15 mins
                (updatePeriod / 2).toLong(), TimeUnit.MINUTES // flex interval
            )
                .addTag("WeatherUpdateWorker")
                .setConstraints(constraints)
                .setInitialDelay(2, TimeUnit.MINUTES)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.MINUTES)
                .build()

            Utilities.writeLogAsync(context, "[wpd] [wuw] scheduling job")
            WorkManager.getInstance(context!!)
                .enqueueUniquePeriodicWork(
                    "weather_updates",
                    if (lastRefershInterval != updatePeriodLong) ExistingPeriodicWorkPolicy.UPDATE else ExistingPeriodicWorkPolicy.KEEP,
                    periodicWorkRequest
                )
        } catch (e: Exception) {
            // Scheduling failures are logged, and the method returns normally.
            Utilities.logException(e, context)
        }
    }
}
