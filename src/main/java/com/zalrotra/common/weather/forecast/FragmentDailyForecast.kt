/*
 * The daily card: the base forecast fragment inflates this layout into a view stub and calls
 * onStubInflated. That sets the title, attaches an empty list, then loads the days in a coroutine
 * and sets the adapter once they arrive. DayAdapter binds each DailyForecast to a list_item_daily
 * row through DayHolder.
 */
package com.zalrotra.common.weather.forecast

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.daily.DailyForecast
import com.zalrotra.daily.LoadDailyForecastUseCase
import com.zalrotra.daily.LoadDailyForecastUseCaseParams
import com.zalrotra.domain.base.getOrNull
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.weather.WeatherConditions
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/** The daily page: one row per stored forecast day with its condition, high and low. */
@AndroidEntryPoint(BaseForecastFragment::class)
class FragmentDailyForecast : Hilt_FragmentDailyForecast() {

    /**
     * Filled by Hilt when the fragment attaches, so it is ready before the stub inflates.
     */
    @Inject
    lateinit var loadDailyForecastUseCase: LoadDailyForecastUseCase

    override val viewStubLayoutResource: Int
        get() = R.layout.fragment_daily_forecast

    override fun onStubInflated(inflatedStub: View) {
        inflatedStub.findViewById<TextView>(R.id.tv_title).setText(R.string.card_title_daily)
        val list = inflatedStub.findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(requireContext())
        // Tied to the view's lifecycle, so the load is cancelled when the view is destroyed and
        // never sets an adapter on a dead list.
        viewLifecycleOwner.lifecycleScope.launch {
            val days = loadDailyForecastUseCase(LoadDailyForecastUseCaseParams(clampedLocationIndex, Int.MAX_VALUE))
            // A failed load shows an empty list rather than an error.
            list.adapter = DayAdapter(days.getOrNull().orEmpty())
        }
    }

    private inner class DayAdapter(private val days: List<DailyForecast>) : RecyclerView.Adapter<DayHolder>() {

        override fun getItemCount() = days.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            DayHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_daily, parent, false))

        override fun onBindViewHolder(holder: DayHolder, position: Int) {
            val day = days[position]
            // dayOfWeek is a Calendar.DAY_OF_WEEK value, named in the device language.
            holder.day.text = BaseWeatherUtilities.getWeekdayName(day.dayOfWeek)
            holder.condition.text = WeatherConditions.getConditionDescription(requireContext(), day.conditionId, false)
            // roundToInt rounds half up, so 21.5 and 12.4 show as "22° / 12°".
            holder.temp.text = "${day.highTemperature.roundToInt()}° / ${day.lowTemperature.roundToInt()}°"
            holder.icon.setImageResource(getWeatherIconRes(day.conditionId, true))
        }
    }

    /**
     * The four views are looked up once per holder, not on every bind.
     */
    private class DayHolder(v: View) : RecyclerView.ViewHolder(v) {
        val day: TextView = v.findViewById(R.id.day)
        val condition: TextView = v.findViewById(R.id.condition)
        val temp: TextView = v.findViewById(R.id.temp)
        val icon: ImageView = v.findViewById(R.id.icon)
    }
}
