package com.zalrotra.weather.forecast.current

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrotra.airquality.domain.LoadAirQualityForecastUseCase
import com.zalrotra.airquality.model.DailyAirQualityForecast
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.domain.base.getOrNull
import com.zalrotra.hurricanes.domain.GetHurricanesUseCase
import com.zalrotra.hurricanes.model.TropicalCyclone
import com.zalrotra.pollen.DailyPollenRecord
import com.zalrotra.utilities.AppSettings
import com.zalrotra.weatherinterface.minuteforecast.LoadMinuteForecastUseCase
import com.zalrotra.weatherinterface.minuteforecast.MinuteForecastRecord
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

/**
 * The state of a forecast page: the user's units and warning levels, and what its cards download
 * for its location: the air-quality forecast, the next hour's precipitation and the active storms
 * (each an empty list when the download fails). No pollen source is joined, so that stays empty.
 */
@HiltViewModel
class CurrentForecastViewModel @Inject constructor(
    val settings: AppSettings,
    private val loadAirQualityForecastUseCase: LoadAirQualityForecastUseCase,
    private val loadMinuteForecastUseCase: LoadMinuteForecastUseCase,
    private val getHurricanesUseCase: GetHurricanesUseCase
) : ViewModel() {

    val airQualityForecasts: LiveData<List<DailyAirQualityForecast>> = MutableLiveData()

    val minuteForecast: LiveData<List<MinuteForecastRecord>> = MutableLiveData()

    val hurricanes: LiveData<List<TropicalCyclone>> = MutableLiveData()

    val pollenRecords: Flow<List<DailyPollenRecord>> = emptyFlow()

    fun loadAirQuality(location: MyManualLocation) = viewModelScope.launch {
        (airQualityForecasts as MutableLiveData).value = loadAirQualityForecastUseCase(location).getOrNull().orEmpty()
    }

    fun loadMinuteForecast(locationIndex: Int) = viewModelScope.launch {
        (minuteForecast as MutableLiveData).value = loadMinuteForecastUseCase(locationIndex).getOrNull().orEmpty()
    }

    fun loadHurricanes() = viewModelScope.launch {
        (hurricanes as MutableLiveData).value = getHurricanesUseCase(Unit).getOrNull().orEmpty()
    }
}
