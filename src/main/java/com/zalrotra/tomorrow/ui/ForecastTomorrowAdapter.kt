/*
 * Shows a day's forecast periods as rows in a RecyclerView, one row per ForecastTomorrowPeriod.
 * List updates are diffed through COMPARATOR, which matches rows by their day-part id.
 * onBindViewHolder fills each row: it colours the text with the theme colour, formats temperature,
 * precipitation, humidity and wind, and hides each optional section whose value is null. It picks
 * the weather icon in one of two ways, set once by useThemedIcons when the adapter is built.
 * getItemViewType and onCreateViewHolder share one view type, the item layout id.
 */
package com.zalrotra.tomorrow.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.AppConfig
import com.zalrotra.common.weather.forecast.WeatherBackgroundTheme
import com.zalrotra.tomorrow.domain.ForecastTomorrowPeriod
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.weather.R
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.databinding.FragmentTomorrowForecastItemBinding
import kotlin.math.roundToInt

class ForecastTomorrowAdapter(
    private val context: Context,
    private val appConfig: AppConfig,
    private val backgroundTheme: WeatherBackgroundTheme,
    private val prefs: Prefs
) : ListAdapter<ForecastTomorrowPeriod, RecyclerView.ViewHolder>(COMPARATOR) {

    /**
     * This is read once at construction, so a later change to the icon preference only takes
     * effect in a new adapter.
     */
    private val useThemedIcons = WeatherIconUtilities.isPremiumIconsTheme(appConfig, prefs)

    init {
        // restore the saved state only once the adapter has items
        stateRestorationPolicy = StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    /**
     * getItemViewType returns the item layout id for every row, so that is the only type accepted
     * here; any other value fails at once through error().
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.fragment_tomorrow_forecast_item -> {
                val binding = FragmentTomorrowForecastItemBinding
                    .inflate(layoutInflater, parent, false)
                AdapterViewHolder.ItemViewHolder(binding)
            }

            else -> error("Unknown viewType ${viewType}")
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        when (holder) {
            is AdapterViewHolder.ItemViewHolder -> {
                val dayPeriod = getItem(position)

                holder.apply {
                    binding.apply {
                        // Only the four known day-part ids map to a string; any other id gives
                        // null, and setText is then skipped.
                        val textResourceId: Int? =
                            when (dayPeriod.dayPart.id) {
                                "day_period_morning" -> R.string.day_period_morning
                                "day_period_afternoon" -> R.string.day_period_afternoon
                                "day_period_evening" -> R.string.day_period_evening
                                "day_period_overnight" -> R.string.day_period_overnight
                                else -> null
                            }
                        dayPeriodText.setTextColor(backgroundTheme.textColor)
                        textResourceId?.let { dayPeriodText.setText(it) }

                        // The divider shows under every row except the last. For example, with
                        // itemCount 4, positions 0 to 2 show it and position 3 hides it.
                        line.visibility = if (position + 1 < itemCount) View.VISIBLE else View.GONE

                        temperatureText.setTextColor(backgroundTheme.textColor)
                        // Both values round to the nearest Int, so tempMax 21.6 and tempMin 12.4
                        // display as "22° / 12°".
                        temperatureText.text = "${dayPeriod.tempMax.roundToInt()}° / ${dayPeriod.tempMin.roundToInt()}°"

                        val precipitation = dayPeriod.precipitation
                        // The section is hidden when quantity is null, but the text below is still
                        // assigned.
                        precipitationLayout.visibility =
                            if (precipitation.quantity != null) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        precipitationText.setTextColor(backgroundTheme.textColor)
                        // String.format uses the default locale, so the decimal separator follows
                        // the device. For example, 1.5 with unit mm shows "1.50 mm".
                        precipitationText.text = "${String.format("%.2f", precipitation.quantity)} ${precipitation.unit}"

                        humidityLayout.visibility =
                            if (dayPeriod.humidity != null) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        humidityText.setTextColor(backgroundTheme.textColor)
                        // roundToInt rounds a half upward, so 67.5 displays as "68%".
                        humidityText.text = "${dayPeriod.humidity?.roundToInt()}%"

                        val wind = dayPeriod.wind
                        windLayout.visibility =
                            if (wind.speed != null) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        windText.setTextColor(backgroundTheme.textColor)
                        val windSpeed = wind.speed
                        // roundToInt throws on NaN, so NaN is turned into "0" before rounding.
                        // Null becomes 0, and a speed of 12.7 becomes "13".
                        val windSpeedFormatted =
                            when {
                                windSpeed == null -> 0
                                windSpeed.isNaN() -> "0"
                                else -> windSpeed.roundToInt().toString()
                            }
                        // The unit label is looked up from the wind unit using the view's context.
                        windText.text = "$windSpeedFormatted ${WeatherUtilities.getWindUnitLabel(windText.context, wind.unit)}"

                        // Without themed icons, the icon comes from a resource id with the night
                        // flag set to false. With themed icons, a drawable is loaded, and evening
                        // and overnight count as night.
                        if (useThemedIcons.not()) {
                            weatherIcon.setImageResource(
                                WeatherIconUtilities.getWeatherIconResId(
                                    appConfig,
                                    prefs,
                                    dayPeriod.weatherCode,
                                    false
                                )
                            )
                        } else {
                            weatherIcon.setImageDrawable(
                                WeatherIconUtilities.getWeatherIconDrawable(
                                    context,
                                    appConfig,
                                    prefs,
                                    dayPeriod.weatherCode,
                                    dayPeriod.dayPart.id in listOf(
                                        "day_period_overnight",
                                        "day_period_evening"
                                    )
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Every row returns the same layout id, which is the value onCreateViewHolder expects.
     */
    override fun getItemViewType(position: Int): Int =
        when (getItem(position)) {
            null -> throw IllegalStateException("Unknown model type $position")
            else -> R.layout.fragment_tomorrow_forecast_item
        }

    /**
     * The class is sealed, so the when in onBindViewHolder can match its subclasses.
     * ItemViewHolder is the only one and exposes the row binding.
     */
    sealed class AdapterViewHolder(
        view: View,
    ) : RecyclerView.ViewHolder(view) {
        class ItemViewHolder(
            val binding: FragmentTomorrowForecastItemBinding
        ) : AdapterViewHolder(binding.root)
    }

    companion object {
        val COMPARATOR =
            object : DiffUtil.ItemCallback<ForecastTomorrowPeriod>() {
                // Rows with the same day-part id count as the same item, so a reordered list
                // animates as moves, not as removals and inserts.
                override fun areItemsTheSame(
                    oldItem: ForecastTomorrowPeriod,
                    newItem: ForecastTomorrowPeriod
                ): Boolean = oldItem.dayPart.id == newItem.dayPart.id

                // This compares with equals, so only rows whose period value changed are rebound.
                override fun areContentsTheSame(
                    oldItem: ForecastTomorrowPeriod,
                    newItem: ForecastTomorrowPeriod
                ): Boolean = oldItem == newItem
            }
    }
}
