package com.zalrotra.share.weather

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrotra.AppConfig
import com.zalrotra.common.location.Locations
import com.zalrotra.current.LoadCurrentForecastUseCase
import com.zalrotra.daily.DailyForecast
import com.zalrotra.daily.LoadDailyForecastUseCase
import com.zalrotra.daily.LoadDailyForecastUseCaseParams
import com.zalrotra.domain.base.getOrNull
import com.zalrotra.hourly.HourlyForecast
import com.zalrotra.hourly.LoadHourlyForecastUseCase
import com.zalrotra.hourly.LoadHourlyForecastUseCaseParams
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn

/** The current hour and its condition text as the share card shows them. */
data class ShareCurrentForecast(val hourlyForecast: HourlyForecast, val conditionText: String?)

/**
 * The weather the share card shows for the `location_index` of the screen: the current hour, then
 * the next hours, or the next days where the location has no hours. `location_is_night` darkens
 * the large icon.
 */
@HiltViewModel
class ShareWeatherViewModel @Inject constructor(
    @ApplicationContext context: Context,
    savedStateHandle: SavedStateHandle,
    appConfig: AppConfig,
    prefs: Prefs,
    loadHourlyForecastUseCase: LoadHourlyForecastUseCase,
    loadDailyForecastUseCase: LoadDailyForecastUseCase,
    loadCurrentForecastUseCase: LoadCurrentForecastUseCase,
) : ViewModel() {

    private val locationIndex = savedStateHandle.get<Int>("location_index") ?: 0
    private val location = Locations.getInstance(context)[locationIndex]

    val locationName: String = location.locationName
    val useColorFilter = savedStateHandle.get<Boolean>("location_is_night") ?: false
    val useIconDrawables = WeatherIconUtilities.isPremiumIconsTheme(appConfig, prefs)

    /** The hours, loaded once for the current card and its row. */
    private val hours = flow {
        emit(loadHourlyForecastUseCase(LoadHourlyForecastUseCaseParams(locationIndex, ROWS + 1)).getOrNull().orEmpty())
    }.shareIn(viewModelScope, SharingStarted.Lazily, replay = 1)

    /** The current hour; where the location has no hours, its current conditions. */
    val currentForecast: Flow<ShareCurrentForecast> = flow {
        hours.collect { list ->
            (list.firstOrNull() ?: loadCurrentForecastUseCase(locationIndex).getOrNull()?.hourlyForecast)
                ?.let { emit(ShareCurrentForecast(it, location.weatherData?.currentCondition?.description)) }
        }
    }

    val hourlyForecasts: Flow<List<HourlyForecast>> = flow {
        hours.collect { list -> if (list.size > 1) emit(list.drop(1)) }
    }

    val dailyForecasts: Flow<List<DailyForecast>> = flow {
        hours.collect { list ->
            if (list.size <= 1) emit(loadDailyForecastUseCase(LoadDailyForecastUseCaseParams(locationIndex, ROWS)).getOrNull().orEmpty())
        }
    }

    companion object {
        const val ROWS = 5
    }
}
