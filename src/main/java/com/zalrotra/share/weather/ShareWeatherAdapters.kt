/*
 * Builds the hourly and daily rows of the share card with one shared row holder. Each adapter
 * turns its forecast into a label, a condition id, a night flag and a temperature string, and
 * passes them to bind. The constructor values decide the typeface and the kind of icon for every
 * row.
 */
package com.zalrotra.share.weather

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.AppConfig
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.daily.DailyForecast
import com.zalrotra.hourly.HourlyForecast
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.weather.R
import com.zalrotra.weather.base.FormatUtilities
import kotlin.math.roundToInt

/** One column of the share card's row: a label, the condition icon and the temperature. */
class ShareWeatherRowHolder(view: View) : RecyclerView.ViewHolder(view) {
    val label: TextView = view.findViewById(R.id.shareRowLabel)
    val icon: ImageView = view.findViewById(R.id.shareRowIcon)
    val temperature: TextView = view.findViewById(R.id.shareRowTemperature)

    /**
     * The typeface goes on both texts; a null typeface leaves the view's default.
     */
    fun bind(appConfig: AppConfig, prefs: Prefs, typeface: Typeface?, useIconDrawables: Boolean, label: String, conditionId: Int, isNight: Boolean, temperature: String) {
        this.label.text = label
        this.label.typeface = typeface
        this.temperature.text = temperature
        this.temperature.typeface = typeface
        // With premium icons, a Drawable is built from the context. Otherwise a plain resource id
        // is used.
        if (useIconDrawables) icon.setImageDrawable(WeatherIconUtilities.getWeatherIconDrawable(icon.context, appConfig, prefs, conditionId, isNight))
        else icon.setImageResource(WeatherIconUtilities.getWeatherIconResId(appConfig, prefs, conditionId, isNight))
    }

    companion object {
        fun create(parent: ViewGroup) = ShareWeatherRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.share_weather_item, parent, false))
    }
}

/** The next hours on the share card: time, icon and temperature. */
class ShareWeatherHourlyAdapter(
    private val appConfig: AppConfig,
    private val prefs: Prefs,
    private val typeface: Typeface?,
    private val useIconDrawables: Boolean,
) : ListAdapter<HourlyForecast, ShareWeatherRowHolder>(object : DiffUtil.ItemCallback<HourlyForecast>() {
    /**
     * Two hours are the same row when both their local date and local time match. Any other change
     * in data only rebinds that row.
     */
    override fun areItemsTheSame(oldItem: HourlyForecast, newItem: HourlyForecast) = oldItem.localDate == newItem.localDate && oldItem.localTime == newItem.localTime
    override fun areContentsTheSame(oldItem: HourlyForecast, newItem: HourlyForecast) = oldItem == newItem
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ShareWeatherRowHolder.create(parent)

    override fun onBindViewHolder(holder: ShareWeatherRowHolder, position: Int) {
        val hour = getItem(position)
        // The time follows the 24-hour setting. The temperature is rounded, so 21.6 shows as
        // "22°".
        holder.bind(appConfig, prefs, typeface, useIconDrawables, FormatUtilities.formatTime(hour.localTime, ApplicationUtilities.is24HourTime(prefs), false),
            hour.conditionId, hour.isNight, "${hour.temperature.value.roundToInt()}°")
    }
}

/** The next days on the share card: short day name, icon and high / low. */
class ShareWeatherDailyAdapter(
    private val appConfig: AppConfig,
    private val prefs: Prefs,
    private val typeface: Typeface?,
    private val useIconDrawables: Boolean,
) : ListAdapter<DailyForecast, ShareWeatherRowHolder>(object : DiffUtil.ItemCallback<DailyForecast>() {
    /**
     * Days are matched by local date alone.
     */
    override fun areItemsTheSame(oldItem: DailyForecast, newItem: DailyForecast) = oldItem.localDate == newItem.localDate
    override fun areContentsTheSame(oldItem: DailyForecast, newItem: DailyForecast) = oldItem == newItem
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ShareWeatherRowHolder.create(parent)

    override fun onBindViewHolder(holder: ShareWeatherRowHolder, position: Int) {
        val day = getItem(position)
        // The weekday name is cut to three characters, so "Monday" becomes "Mon". Days always use
        // the day icon. A high of 24.4 and a low of 13.5 show as "24° / 14°".
        holder.bind(appConfig, prefs, typeface, useIconDrawables, BaseWeatherUtilities.getWeekdayName(day.dayOfWeek).take(3),
            day.conditionId, false, "${day.highTemperature.roundToInt()}° / ${day.lowTemperature.roundToInt()}°")
    }
}
