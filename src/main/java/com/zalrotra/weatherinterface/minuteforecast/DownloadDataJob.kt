/*
 * Loads minute forecast data into the view model. It resets progress, publishes Loading, then
 * publishes the use case result, and finally takes the first record's time as the base timestamp.
 */
package com.zalrotra.weatherinterface.minuteforecast

import com.zalrotra.domain.base.Result
import com.zalrotra.domain.base.dataOrNull
import timber.log.Timber

internal class DownloadDataJob(
    private val viewModel: MinuteForecastViewModel,
    private val days: Int,
) {
    suspend fun execute() {
        viewModel.progress.value = 0
        Timber.d("[mfc] [vm] init - loading data")

        viewModel.result.value = Result.Loading
        Timber.d("[mfc] [vm] calling usecase")
        val result = viewModel.useCase(days)
        viewModel.result.value = result

        // When no records come back, baseTimestamp keeps its previous value.
        viewModel.getRecords().value?.dataOrNull()?.let {
            it.firstOrNull()?.let { first -> viewModel.baseTimestamp = first.timestampMillis }
        }
    }
}
