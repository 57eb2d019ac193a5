/*
 * A WorkManager job that refreshes the device location and, when that location is new, the
 * weather. doWork checks the my-location flag and calls scanLocation. scanLocation throttles by a
 * stored last-scan time, detects a position on the IO dispatcher, reverse-geocodes it into names
 * and passes both to MyLocation. It then saves the scan time, and only for a new location runs the
 * weather update and broadcasts "update_weather". Exceptions inside scanLocation are logged and
 * swallowed, so doWork returns success.
 */
package com.zalrotra.services

import android.content.Context
import android.content.Intent

import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.zalrotra.common.Utilities
import com.zalrotra.common.location.MyLocation
import com.zalrotra.common.location.MyManualLocationsXml
import com.zalrotra.common.location.geocoding.reverse.GetLocationAddressUseCase
import com.zalrotra.common.location.geocoding.reverse.GetLocationAddressUseCaseParams
import com.zalrotra.common.weather.UpdateWeatherDataUseCase
import com.zalrotra.common.weather.UpdateWeatherDataUseCaseParams
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.dataOrNull
import com.zalrotra.location.LocationDetector
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The context and worker parameters are assisted arguments supplied when the worker is created.
 * The other constructor parameters are injected.
 */
@HiltWorker
class LocationUpdateWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParams: WorkerParameters,
    val locationDetector: LocationDetector,
    val rcHelper: RcHelper,
    val prefs: Prefs,
    val myLocation: MyLocation,
    val getLocationAddressUseCase: GetLocationAddressUseCase,
    val updateWeatherDataUseCase: UpdateWeatherDataUseCase,
    val myManualLocationsXml: MyManualLocationsXml,
) : CoroutineWorker(context, workerParams) {

    suspend fun scanLocation(context: Context) {
        try {
            if (!myLocation.useMyLocation) {
                Utilities.writeLogAsync(context, "[loc] [luw] ml is false, exit")
                return
            }

            // check if enough time has passed
            var lastScanMillis = prefs.getLong(-1L, "lu_last_scan_millis")
            val calendar = Calendar.getInstance()
            val endMillis = calendar.timeInMillis

            val diffInSeconds = (endMillis - lastScanMillis) / 1000
            val minToWait = rcHelper.getLocationScanIntervalMinutes() * 60
            Utilities.writeLogAsync(context, "[loc] [luw] seconds: $diffInSeconds, min = $minToWait")
            if (diffInSeconds < minToWait) {
                Utilities.writeLogAsync(context, "[loc] [luw] called soon, ${(diffInSeconds / 60).toInt()} min -> exit")
                return
            }
            Utilities.writeLogAsync(context, "[loc] [luw] request")
            val targetCity = withContext(Dispatchers.IO) {
                locationDetector.detect(this@LocationUpdateWorker)
            }

            // return if location is null
            targetCity ?: run {
                Utilities.writeLogAsync(context, "[loc] [luw] null")
                return
            }

            Utilities.writeLogAsync(context, "[loc] [luw] got location, not null, rev-geo")

            // get location name
            val paramsNames = GetLocationAddressUseCaseParams(
                fromWhere = 3,
                latitude = targetCity.latitude,
                longitude = targetCity.longitude,
                unitOfSpeed = WeatherUtilities.getSpeedUnit(prefs)
            )
            // This is null when the address lookup yields no data, and the null is passed on to
            // updateLocation as is.
            val locationNames = getLocationAddressUseCase(paramsNames).dataOrNull() as MutableList<String>?
            val hasNewLocation =
                myLocation.updateLocation(
                    context, locationNames, targetCity,
                    myManualLocationsXml, false,
                    ApplicationUtilities.isDetailedLocationEnabled(rcHelper, prefs)
                )

            // calendar was read before detection, so the saved time marks the start of this scan.
            // It is saved whether or not the location changed.
            lastScanMillis = calendar.timeInMillis
            prefs.putLong(lastScanMillis, "lu_last_scan_millis")

            if (hasNewLocation) {
                Utilities.writeLogAsync(context, "[loc] [luw] new location")
            }

            // check if weather needs to be refreshed
            if (!hasNewLocation) {
                return
            }
            // update weather
            val params = UpdateWeatherDataUseCaseParams(0, false)
            // The "update_weather" broadcast is sent only after this call returns.
            updateWeatherDataUseCase(params)

            context.sendBroadcast(Intent("update_weather"))
        } catch (e: Exception) {
            // A failure before the scan time is written leaves the old timestamp in place, so the
            // next run tries again.
            Utilities.writeLogAsync(context, "[loc] [luw] error: ${e.message}")
        }
    }

    /**
     * useMyLocation is checked both here and inside scanLocation. The result is success either
     * way, so a failed scan is never reported to WorkManager as a failure.
     */
    override suspend fun doWork(): Result {
        val context = applicationContext
        if (myLocation.useMyLocation) {
            Utilities.writeLogAsync(context, "[loc] [luw] scan location")
            scanLocation(context)
        }
        return Result.success()
    }
}
