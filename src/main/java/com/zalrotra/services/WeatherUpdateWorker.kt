/*
 * Runs as a WorkManager background job that refreshes weather data through the injected use case
 * and, only when the refresh yields a value, logs success and broadcasts an "update_weather"
 * intent.
 */
package com.zalrotra.services

import android.content.Context
import android.content.Intent
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.zalrotra.common.Utilities
import com.zalrotra.common.weather.UpdateWeatherDataUseCase
import com.zalrotra.common.weather.UpdateWeatherDataUseCaseParams
import com.zalrotra.domain.base.getOrNull
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * Context and WorkerParameters are supplied by WorkManager at creation time, while the use case
 * comes from the Hilt graph.
 */
@HiltWorker
class WeatherUpdateWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    val updateWeatherDataUseCase: UpdateWeatherDataUseCase
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        Utilities.writeLogAsync(applicationContext, "[wpd] [wuw] doWork, request data")

        val v = updateWeatherDataUseCase(UpdateWeatherDataUseCaseParams(-1, false))

        // A null from getOrNull skips both the log and the broadcast, so receivers hear nothing on
        // a failed refresh.
        v.getOrNull()?.let {
            Utilities.writeLogAsync(applicationContext, "[wpd] [wuw] [wrs] ok")
            applicationContext.sendBroadcast(Intent("update_weather"))
        }

        // Success is returned whatever the refresh outcome, so WorkManager schedules no retry for
        // this run.
        return Result.success()
    }
}
