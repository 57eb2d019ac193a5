/*
 * Prepares the moon page's data as soon as it is created, because init calls loadData. loadData
 * looks up the location, builds one MoonPhase per day at local noon starting from the location's
 * midnight, and publishes them on moonPhases. It then wraps the result of LoadMoonDataUseCase in a
 * Result on moonDataLive. An exception in any of these steps becomes a Result.Error.
 */
package com.zalrotra.common.weather.forecast.moon

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.zalrotra.common.location.Locations
import com.zalrotra.common.startOfDay
import com.zalrotra.domain.base.Result
import com.zalrotra.iab.IABUtils
import com.zalrotra.moon.domain.LoadMoonDataUseCase
import com.zalrotra.moon.domain.MoonData
import com.zalrotra.moon.domain.MoonPhase
import com.zalrotra.sunmoon.MoonPhaseExt
import com.zalrotra.utilities.CalendarUtilities
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import javax.inject.Inject

/**
 * The moon page's data for the location of the page's `location_index` argument: today's phase,
 * rise and set, and one phase per day for [forecastDays] days (the free days unless premium).
 */
@HiltViewModel
class MoonForecastViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    savedStateHandle: SavedStateHandle,
    iabUtils: IABUtils,
) : ViewModel() {

    /**
     * With no argument, the first location, index 0, is used.
     */
    private val locationIndex: Int = savedStateHandle.get<Int>("location_index") ?: 0

    val moonDataLive: MutableLiveData<Result<MoonData>>? = MutableLiveData()
    val moonPhases = MutableLiveData<List<MoonPhase>>()

    /**
     * Chosen once when the view model is built: 30 for premium, else 7. A new value takes effect
     * only on the next loadData.
     */
    var forecastDays = if (iabUtils.isPremium()) PREMIUM_DAYS else FREE_DAYS
    val daysCount: Int get() = forecastDays

    init {
        loadData()
    }

    fun loadData() {
        val result: Result<MoonData> = try {
            val location = Locations.getInstance(context)[locationIndex]
            val midnight = CalendarUtilities.getCalendarForTimezone(location.timezone).startOfDay()
            // Days 0 to forecastDays - 1, so 7 days gives today through six days ahead. Each day
            // works on a clone, so midnight stays unchanged between days.
            moonPhases.value = (0 until forecastDays).map { day ->
                val noon = (midnight.clone() as Calendar).apply { add(Calendar.DATE, day); set(Calendar.HOUR_OF_DAY, 12) }
                MoonPhase(noon.time, MoonPhaseExt(noon).phase)
            }
            // moonPhases is already set when this call throws, so an error result can follow a
            // fresh phase list.
            Result.Success(LoadMoonDataUseCase.moonData(context, locationIndex))
        } catch (e: Exception) {
            Result.Error(e)
        }
        moonDataLive?.value = result
    }

    companion object {
        const val FREE_DAYS = 7
        const val PREMIUM_DAYS = 30
    }
}
