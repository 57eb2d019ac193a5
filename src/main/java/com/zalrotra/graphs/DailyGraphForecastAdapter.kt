/*
 * Shows one column per day over the daily graphs. Each row is inflated from the hourly item
 * layout, sized to an equal share of the parent's width, and bound to the weekday's short name and
 * the condition icon. Days are matched by local date when the list changes.
 */
package com.zalrotra.graphs

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.AppConfig
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.common.weather.forecast.WeatherBackgroundTheme
import com.zalrotra.daily.DailyForecast
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.weather.databinding.HourlyItemRecordBinding

/** The row of days over the daily graphs: each day's short name and icon, [count] columns across. */
class DailyGraphForecastAdapter(
    private val context: Context,
    private val prefs: Prefs,
    private val appConfig: AppConfig,
    private val theme: WeatherBackgroundTheme,
    private val count: Int,
) : ListAdapter<DailyForecast, DailyGraphForecastAdapter.DayViewHolder>(COMPARATOR) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val binding = HourlyItemRecordBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Splits the parent's width evenly. A 1080-pixel parent with count 7 gives 154-pixel
        // columns. With count 0, or a parent not yet laid out (width 0), the layout's own width
        // stays, which avoids dividing by zero.
        if (count > 0 && parent.width > 0) binding.root.layoutParams.width = parent.width / count
        return DayViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val day = getItem(position)
        // Keeps the first three characters of the weekday name, so "Monday" shows as "Mon".
        holder.binding.time.text = BaseWeatherUtilities.getWeekdayName(day.dayOfWeek).take(3)
        holder.binding.time.setTextColor(theme.textColor)
        holder.binding.icon.setImageResource(WeatherIconUtilities.getWeatherIconResId(appConfig, prefs, day.conditionId, false))
    }

    class DayViewHolder(val binding: HourlyItemRecordBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        val COMPARATOR = object : DiffUtil.ItemCallback<DailyForecast>() {
            // A day at the same local date counts as the same row, so refreshed data rebinds that
            // row; contents are compared with ==.
            override fun areItemsTheSame(oldItem: DailyForecast, newItem: DailyForecast) = oldItem.localDate == newItem.localDate
            override fun areContentsTheSame(oldItem: DailyForecast, newItem: DailyForecast) = oldItem == newItem
        }
    }
}
