/*
 * Loads the hourly and daily forecasts for one saved location named by the navigation arguments.
 * Each is a cold flow that runs its use case again for every collector and emits a single list. A
 * failed load emits an empty list rather than an error.
 */
package com.zalrotra.graphs

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.zalrotra.daily.DailyForecast
import com.zalrotra.daily.LoadDailyForecastUseCase
import com.zalrotra.daily.LoadDailyForecastUseCaseParams
import com.zalrotra.domain.base.getOrNull
import com.zalrotra.hourly.HourlyForecast
import com.zalrotra.hourly.LoadHourlyForecastUseCase
import com.zalrotra.hourly.LoadHourlyForecastUseCaseParams
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The forecasts the graph pages draw, for the page's `location_index` argument: the hours
 * (`hourly_number_of_records` at most) and the days (`daily_number_of_records` at most).
 */
@HiltViewModel
class WeatherGraphsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    loadHourlyForecastUseCase: LoadHourlyForecastUseCase,
    loadDailyForecastUseCase: LoadDailyForecastUseCase,
) : ViewModel() {

    /**
     * Without the argument, the first location (index 0) is used.
     */
    private val locationIndex = savedStateHandle.get<Int>("location_index") ?: 0

    val state: Flow<List<HourlyForecast>> = flow {
        // Without the argument, the hours are not capped.
        val limit = savedStateHandle.get<Int>("hourly_number_of_records") ?: Int.MAX_VALUE
        emit(loadHourlyForecastUseCase(LoadHourlyForecastUseCaseParams(locationIndex, limit)).getOrNull().orEmpty())
    }

    val dailyForecasts: Flow<List<DailyForecast>> = flow {
        // Without the argument, ten days are asked for.
        val days = savedStateHandle.get<Int>("daily_number_of_records") ?: 10
        emit(loadDailyForecastUseCase(LoadDailyForecastUseCaseParams(locationIndex, days)).getOrNull().orEmpty())
    }
}
