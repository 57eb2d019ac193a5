/*
 * Holds one location's minute forecast for its screen. downloadData hands the work to
 * DownloadDataJob in viewModelScope, and that job's outcome ends up in result. Playback advances
 * currentIndex through those rows on a one-second timer. startPlayback needs rows to be in result
 * first, because it reads their count once and wraps around on it. stopPlayback and a row tap both
 * cancel the timer and clear isRunning.
 */
package com.zalrotra.weatherinterface.minuteforecast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrotra.AppConfig
import com.zalrotra.domain.base.Result
import com.zalrotra.domain.base.getOrNull
import com.zalrotra.domain.base.safeLaunch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The minute forecast of one location: downloads it ([downloadData]) and, while playing, steps
 * through its minutes once a second, looping.
 */
@HiltViewModel
class MinuteForecastViewModel @Inject constructor(
    val useCase: LoadMinuteForecastUseCase,
    val config: AppConfig
) : ViewModel() {

    var screenWidth = 0
    var screenHeight = 0
    /** The time of the first minute; each row shows its minutes from it. */
    var baseTimestamp = 0L
    val progress = MutableLiveData(0)
    val result = MutableLiveData<Result<List<MinuteForecastRecord>>>()
    val forecastData: LiveData<Result<List<MinuteForecastRecord>>> get() = result

    private val running = MutableLiveData(false)
    val isRunning: LiveData<Boolean> get() = running

    private val index = MutableStateFlow(0)
    val currentIndex: StateFlow<Int> get() = index

    private var playback: Job? = null

    fun getRecords(): LiveData<Result<List<MinuteForecastRecord>>> = result

    fun downloadData(locationIndex: Int) {
        viewModelScope.safeLaunch { DownloadDataJob(this@MinuteForecastViewModel, locationIndex).execute() }
    }

    fun startPlayback() {
        // A missing, failed or empty result gives 0, and then playback does not start.
        val count = result.value?.getOrNull()?.size ?: 0
        if (count == 0) return
        // Cancelling any earlier job keeps a second start from running two timers that would each
        // advance the index.
        playback?.cancel()
        running.value = true
        playback = viewModelScope.safeLaunch {
            while (true) {
                delay(1000)
                // Wraps around: with 60 rows, index 59 goes to 0.
                index.value = (index.value + 1) % count
            }
        }
    }

    fun stopPlayback() {
        playback?.cancel()
        running.value = false
    }

    /** Shows the tapped minute and stops the playback there. */
    fun onRecordClicked(record: MinuteForecastRecord) {
        stopPlayback()
        // The index is set after stopping, so the timer cannot overwrite the tapped minute.
        index.value = record.index
    }
}
