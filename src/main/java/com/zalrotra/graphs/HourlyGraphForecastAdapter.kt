/*
 * Feeds a RecyclerView with one row per HourlyForecast, each showing an icon and either the hour's
 * time or, where the date changes, the date. ListAdapter diffs each submitted list with
 * COMPARATOR. getItemViewType and onCreateViewHolder agree on a single view type, so every row is
 * an ItemViewHolder. The time flag and the icon mode are read from prefs once in init and used by
 * every bind.
 */
package com.zalrotra.graphs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.zalrotra.AppConfig
import com.zalrotra.common.weather.forecast.WeatherBackgroundTheme
import com.zalrotra.hourly.HourlyForecast
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.weather.base.DateFormatUtilities
import com.zalrotra.weather.base.FormatUtilities
import com.zalrotra.weather.databinding.HourlyItemRecordBinding

import java.util.Locale

class HourlyGraphForecastAdapter(
    val context: Context,
    val appConfig: AppConfig,
    provider: WeatherBackgroundTheme,
    val prefs: Prefs
) : ListAdapter<HourlyForecast, RecyclerView.ViewHolder>(COMPARATOR) {

    /**
     * Holds the result of ApplicationUtilities.is24HourTime and is passed to
     * FormatUtilities.formatTime for each row; later changes to prefs don't reach an existing
     * adapter.
     */
    val useMetricUnits: Boolean
    /**
     * When true, icons come from getWeatherIconDrawable as drawables; otherwise they come from
     * getWeatherIconResId as resource ids.
     */
    val useImageDrawable: Boolean

    init {
        // Holds back the restoring of saved scroll state until the list has items, so that state
        // isn't applied to an empty list.
        stateRestorationPolicy = StateRestorationPolicy.PREVENT_WHEN_EMPTY
        useMetricUnits = ApplicationUtilities.is24HourTime(prefs)
        useImageDrawable = WeatherIconUtilities.isPremiumIconsTheme(appConfig, prefs)
    }

    // the view type is the layout resource id of the hourly item
    override fun getItemViewType(position: Int) =
        when (getItem(position)) {
            null -> throw IllegalStateException("Unknown model type $position")
            else -> 2131558703
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AdapterViewHolder.ItemViewHolder -> {
                val binding = holder.binding
                val item = getItem(position)
                var isNewHeader = false

                val date = DateFormatUtilities.formatDate(context, item.localDate).uppercase(Locale.getDefault())
                // Formats the previous row's date the same way. At position 0, getItem(-1) throws
                // and the catch yields null, so the first row always counts as a new date.
                val previousDate = try {
                    DateFormatUtilities.formatDate(context, getItem(position - 1).localDate)
                        .uppercase(Locale.getDefault())
                } catch (e: Throwable) {
                    null
                }

                if (date != previousDate) {
                    isNewHeader = true
                }

                // A row whose date differs from the row before becomes a header: it shows the
                // uppercased date in place of its time, with the header color resources. Position
                // 0 is excluded and shows its time. Example: hours 22 and 23 of one day, then hour
                // 0 of the next, give two time rows and then a date row.
                if (isNewHeader && position != 0) {
                    binding.time.apply {
                        text = date
                        val color = GraphicsUtils.getColor(2131101235, context)
                        setBackgroundColor(color)
                        val textColor = GraphicsUtils.getColor(2131101239, context)
                        setTextColor(textColor)
                    }
                    binding.root.setBackgroundColor(GraphicsUtils.getColor(2131101237, context))
                } else {
                    // Both branches set the text, the text colors and the root background, so a
                    // recycled view never keeps header styling.
                    binding.time.apply {
                        text = FormatUtilities.formatTime(item.localTime, useMetricUnits, true)
                        val color = GraphicsUtils.getColor(2131101234, context)
                        setBackgroundColor(color)
                        val textColor = GraphicsUtils.getColor(2131101238, context)
                        setTextColor(textColor)
                    }
                    binding.root.setBackgroundColor(GraphicsUtils.getColor(2131101236, context))
                }
                if (!useImageDrawable) {
                    binding.icon.setImageResource(
                        WeatherIconUtilities.getWeatherIconResId(
                            appConfig, prefs, item.conditionId, item.isNight)
                    )
                } else {
                    binding.icon.setImageDrawable(
                        WeatherIconUtilities.getWeatherIconDrawable(
                            context, appConfig, prefs, item.conditionId, item.isNight)
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            2131558703 -> {
                AdapterViewHolder.ItemViewHolder(
                    HourlyItemRecordBinding.inflate(
                        inflater,
                        parent,
                        false
                    )
                )
            }
            else -> throw IllegalStateException("Unknown viewType $viewType")
        }
    }

    sealed class AdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class ItemViewHolder(
            val binding: HourlyItemRecordBinding
        ) : AdapterViewHolder(binding.root)
    }

    companion object {
        /**
         * Two entries count as the same row when both localDate and localTime match, so a new
         * forecast for the same hour rebinds that row. Data class equality then decides whether
         * its contents changed.
         */
        private val COMPARATOR = object : DiffUtil.ItemCallback<HourlyForecast>() {
            override fun areItemsTheSame(oldItem: HourlyForecast, newItem: HourlyForecast): Boolean =
                oldItem.localDate == newItem.localDate && oldItem.localTime == newItem.localTime

            override fun areContentsTheSame(
                oldItem: HourlyForecast,
                newItem: HourlyForecast
            ): Boolean = oldItem == newItem
        }
    }
}
