/*
 * Fills the inflated stub of a forecast page in one of two ways. When iabUtils reports no premium,
 * the list is hidden and a button is shown instead. Otherwise the date of the second stored
 * forecast day is taken as tomorrow. The hourly forecast for the clamped location index is loaded
 * in a coroutine tied to the view, and hours on other dates are dropped. periodsOf then groups the
 * remaining hours into one row per DayPart.
 */
package com.zalrotra.tomorrow.ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.SwitchClickListener
import com.zalrotra.common.weather.forecast.BaseForecastFragment
import com.zalrotra.domain.base.getOrNull
import com.zalrotra.hourly.HourlyForecast
import com.zalrotra.hourly.LoadHourlyForecastUseCase
import com.zalrotra.hourly.LoadHourlyForecastUseCaseParams
import com.zalrotra.iab.IABUtils
import com.zalrotra.tomorrow.domain.DayPart
import com.zalrotra.tomorrow.domain.ForecastTomorrowPeriod
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.weather.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/** Tomorrow in four parts (morning, afternoon, evening, overnight), from the stored hourly forecast. */
@AndroidEntryPoint(BaseForecastFragment::class)
class FragmentTomorrowForecast : Hilt_FragmentTomorrowForecast() {

    @Inject
    lateinit var loadHourlyForecastUseCase: LoadHourlyForecastUseCase

    @Inject
    lateinit var iabUtils: IABUtils

    override val viewStubLayoutResource: Int
        get() = R.layout.fragment_tomorrow_forecast

    override fun onStubInflated(inflatedStub: View) {
        inflatedStub.findViewById<TextView>(R.id.tv_title).text = getString(R.string.tomorrow)
        // Tomorrow is a premium page: unpaid users get the way to the premium screen instead.
        if (!iabUtils.isPremium()) {
            inflatedStub.findViewById<View>(R.id.recycler_view).visibility = View.GONE
            inflatedStub.findViewById<View>(R.id.premium_button).apply {
                visibility = View.VISIBLE
                setOnClickListener(SwitchClickListener(this@FragmentTomorrowForecast, 12))
            }
            return
        }
        val context = requireContext()
        val adapter = ForecastTomorrowAdapter(context, appConfig, WeatherThemeUtilities.loadTheme(context, appConfig, prefs), prefs)
        inflatedStub.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // This is the second stored day's date. It is null when there is no weather data or there
        // are fewer than two days.
        val tomorrow = weatherData?.forecastConditions?.getOrNull(1)?.localDate
        viewLifecycleOwner.lifecycleScope.launch {
            // This runs in the view's lifecycle scope, so it is cancelled when the view is
            // destroyed. A failed load gives null, which becomes an empty list.
            val hours = loadHourlyForecastUseCase(LoadHourlyForecastUseCaseParams(clampedLocationIndex, Int.MAX_VALUE))
                .getOrNull().orEmpty().filter { it.localDate == tomorrow }
            // lifecycleScope dispatches on the main thread, so the adapter is updated there.
            adapter.submitList(periodsOf(hours))
        }
    }

    /** Each part that has hours: the range of their temperatures, the sum of precipitation, the strongest wind. */
    private fun periodsOf(hours: List<HourlyForecast>): List<ForecastTomorrowPeriod> =
        DayPart.values().mapNotNull { part ->
            val inPart = hours.filter { it.localTime in part.firstHour..part.lastHour }
            // A part with no hours is left out, so the list can hold fewer than four rows. This
            // also means the !! below always finds an hour.
            if (inPart.isEmpty()) return@mapNotNull null
            // An unknown speed counts as 0. On a tie, the first of the equal hours is kept.
            val windiest = inPart.maxByOrNull { it.wind.speed ?: 0f }!!
            // Every field is taken from the part's first hour except quantity. Quantity becomes
            // the sum of the known amounts, or null if no hour has one. For example, 0.4, null and
            // 1.1 give 1.5.
            val precipitation = inPart.first().precipitation.let { first ->
                first.copy(quantity = inPart.mapNotNull { it.precipitation.quantity }.takeIf { it.isNotEmpty() }?.sum())
            }
            // Humidity is the mean of all the part's hours. The condition comes from the middle
            // hour: with six hours this is index 3, which is 9 o'clock for a full morning.
            ForecastTomorrowPeriod(
                dayPart = part,
                tempMax = inPart.maxOf { it.temperature.value },
                tempMin = inPart.minOf { it.temperature.value },
                precipitation = precipitation,
                humidity = inPart.map { it.humidityPercentage }.average().toFloat(),
                wind = windiest.wind,
                weatherCode = inPart[inPart.size / 2].conditionId,
            )
        }
}
