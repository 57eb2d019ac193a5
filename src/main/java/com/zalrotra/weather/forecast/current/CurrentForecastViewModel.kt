package com.zalrotra.weather.forecast.current

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalrotra.airquality.model.DailyAirQualityForecast
import com.zalrotra.pollen.DailyPollenRecord
import com.zalrotra.utilities.AppSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * The state of a forecast page: the user's units and warning levels, and the air-quality and
 * pollen forecasts of its location (no air-quality or pollen source is joined yet, so both stay
 * empty and their cards show no data).
 */
@HiltViewModel
class CurrentForecastViewModel @Inject constructor(val settings: AppSettings) : ViewModel() {

    val airQualityForecasts: LiveData<List<DailyAirQualityForecast>> = MutableLiveData()

    val pollenRecords: Flow<List<DailyPollenRecord>> = emptyFlow()
}
