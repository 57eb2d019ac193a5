/*
 * Schedules or cancels the periodic location worker based on preferences and a period supplied by
 * RcHelper. scheduleLocationUpdates cancels the work when "useMyLocation" is off. Otherwise it
 * syncs a stored copy of the remote period, builds network constraints (none on MIUI), and
 * enqueues unique work named "location_updates". stopLocationUpdates cancels that same unique
 * name.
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
import com.zalrotra.config.RcHelper
import com.zalrotra.services.LocationUpdateWorker
import com.zalrotra.utilities.MiUiUtils
import com.zalrotra.utilities.Prefs
import com.iab.omid.library.bigosg.adsession.video.keys.ConfigStrings
import java.util.concurrent.TimeUnit

object LocationUpdateUtilities {

    /**
     * Schedule location updates
     */
    fun scheduleLocationUpdates(
        context: Context?,
        rcHelper: RcHelper,
        prefs: Prefs) {

        if (context == null) {
            return
        }

        Utilities.writeLogAsync(
            context, "[loc] [luw] start location updates")

        val useMyLocation = prefs.getBoolean("useMyLocation", false)
        if (!useMyLocation) {
            stopLocationUpdates(context)
            return
        }

        // check the interval changed from rc
        val lastLocationRefreshPeriod = prefs.getLong(0L, ConfigStrings.lastLocationRefreshPeriodKey)
        val lastLocationRefreshPeriodRc = rcHelper.getLocationUpdatePeriod().toLong()

        // When the remote period differs from the stored one, the new value is saved and the
        // method calls itself once. On that second pass the values match, so it continues into
        // scheduling. For example, stored 0 and remote 60 saves 60 and recurses.
        if (lastLocationRefreshPeriod != lastLocationRefreshPeriodRc) {
            prefs.putLong(lastLocationRefreshPeriodRc, ConfigStrings.lastLocationRefreshPeriodKey)
            // re-schedule with the updated interval!
            scheduleLocationUpdates(context, rcHelper, prefs)
            return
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

            // On MIUI no network constraint is set. Elsewhere, the Wi-Fi-only preference maps to
            // UNMETERED, and otherwise any CONNECTED network is enough.
            val constraints = if (isMiui) {
                Constraints.Builder()
                    .build()
            } else {
                Constraints.Builder()
                    .setRequiredNetworkType(if (updateOnWifiAvailable) NetworkType.UNMETERED else NetworkType.CONNECTED)
                    .build()
            }

            // build work request
            val updatePeriod = rcHelper.getLocationUpdatePeriod()
            // check if it's different now
            val lastRefershInterval = prefs.getLong(0L, "loc_last_refresh_interval")
            val updatePeriodLong = updatePeriod.toLong()

            if (lastRefershInterval != updatePeriodLong) {
                Utilities.writeLogAsync(context, "[loc] [luw] new interval")
                prefs.putLong(updatePeriodLong, "loc_last_refresh_interval")
            }

            // The flex window is the period minus 5 minutes. With a period of 60, each run may
            // happen any time after the first 5 minutes of the period.
            val periodicWorkRequest = PeriodicWorkRequest.Builder(
                LocationUpdateWorker::class.java,
                updatePeriodLong, TimeUnit.MINUTES, // interval, at least 15 mins
                (updatePeriod - 5).toLong(), TimeUnit.MINUTES, // flex interval
                )
                .addTag("LocationUpdateWorker")
                .setInitialDelay(1, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 3, TimeUnit.MINUTES)
                .build()

            Utilities.writeLogAsync(context, "[loc] [luw] scheduling job at $updatePeriod")
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    "location_updates",
                    if (updatePeriodLong != lastRefershInterval) ExistingPeriodicWorkPolicy.UPDATE else ExistingPeriodicWorkPolicy.KEEP,
                    periodicWorkRequest
                )
        } catch (e: Exception) {
            Utilities.logException(e, context)
        }
    }

    fun stopLocationUpdates(context: Context?) {
        Utilities.writeLogAsync(context, "[loc] [luw] stopping location updates")

        try {
            // Failures here, including a null context, are only printed.
            WorkManager.getInstance(context!!).cancelUniqueWork("location_updates")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
