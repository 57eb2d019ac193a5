/*
 * Binds minute forecast records to RecyclerView rows. Each row shows the minutes relative to the
 * view model's base timestamp, precipitation text and icons, and a weather icon that is sized by
 * selection. Row clicks go back to the view model through onRecordClicked. List updates are diffed
 * by record index for identity and by full equality for content.
 */
package com.zalrotra.weatherinterface.minuteforecast

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.weather.R
import com.zalrotra.senseflipclockweather.databinding.MinuteForecastItemBinding
import java.util.Locale

/**
 * The view model supplies the base timestamp, the icon config and the click handler used during
 * binding.
 */
class MinuteForecastAdapter(
    val viewModel: MinuteForecastViewModel,
    val lifecycleOwner: LifecycleOwner,
    val prefs: Prefs
) : ListAdapter<MinuteForecastRecord, RecyclerView.ViewHolder>(DiffCallback.instance) {

    /**
     * The count comes from the submitted list, so it always matches the rows getItem can return,
     * and is 0 until a list has been submitted.
     */
    override fun getItemCount(): Int {
        return currentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val record = getItem(position)

        // Only MinuteForecastViewHolder rows are bound; other holder types are left as they are.
        when (holder) {
            is MinuteForecastViewHolder -> {
                holder.binding.apply {
                    background.setBackgroundResource(
                        if (record.iselected) {
                            R.drawable.forecast_3days_bkg_selected
                        } else {
                            R.drawable.forecast_3days_bkg
                        }
                    )

                    // Integer division truncates toward zero, so a record 150000 ms after the base
                    // gives 2, and anything within 60000 ms either side gives 0, which is shown as
                    // the capitalised updated-now text.
                    val minutesDiff = (record.timestampMillis - viewModel.baseTimestamp) / 60000
                    minutesFromNow.text = if (minutesDiff == 0L) {
                        minutesFromNow.context.getString(R.string.updated_now)
                            .replaceFirstChar { it.uppercase(Locale.getDefault()) }
                    } else {
                        // The in_x_minutes string is used as a format pattern that receives the
                        // minute count.
                        minutesFromNow.context.getString(R.string.in_x_minutes).format(minutesDiff)
                    }

                    // rain text takes precedence, snow is shown only when there is no rain text
                    val precipitationText = record.precipitationRain.ifEmpty {
                        record.precipitationSnow
                    }
                    // The rain icon follows non-empty rain text, while the snow icon also stays
                    // hidden for the exact text "0.00 cm".
                    precipRainIcon.setVisibility(if (record.precipitationRain.isNotEmpty()) View.VISIBLE else View.GONE)
                    precipSnowIcon.setVisibility(if (record.precipitationSnow.isNotEmpty() && record.precipitationSnow != "0.00 cm") View.VISIBLE else View.GONE)
                    // The text shows whenever either icon does, so with no rain and snow of
                    // exactly "0.00 cm", all three stay hidden.
                    precipText.visibility =
                        if (precipRainIcon.visibility != View.GONE || precipSnowIcon.visibility != View.GONE) View.VISIBLE else View.GONE
                    precipText.text = precipitationText

                    // Premium icon themes load a drawable built with the view's context; other
                    // themes set a resource id.
                    val usePremiumIcons = WeatherIconUtilities.isPremiumIconsTheme(
                        viewModel.config,
                        prefs
                    )
                    if (!usePremiumIcons) {
                        weatherIcon.setImageResource(
                            WeatherIconUtilities.getWeatherIconResId(
                                viewModel.config,
                                prefs,
                                record.conditionId,
                                record.isNight
                            )
                        )
                    } else {
                        weatherIcon.setImageDrawable(
                            WeatherIconUtilities.getWeatherIconDrawable(
                                weatherIcon.context,
                                viewModel.config,
                                prefs,
                                record.conditionId,
                                record.isNight
                            )
                        )
                    }

                    // Selected rows use forecast_detail_icon_size and others use
                    // hourly_forecast_detail_icon_size. The height is set on every bind because
                    // recycled views keep the last row's params, and requestLayout applies the
                    // change.
                    weatherIcon.layoutParams.height =
                        if (record.iselected) {
                            weatherIcon.resources.getDimension(R.dimen.forecast_detail_icon_size)
                        } else {
                            weatherIcon.resources.getDimension(R.dimen.hourly_forecast_detail_icon_size)
                        }.toInt()
                    weatherIcon.requestLayout()

                    // The listener is replaced on each bind so a recycled row reports its current
                    // record.
                    root.setOnClickListener { viewModel.onRecordClicked(record) }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
        val layoutInflater = LayoutInflater.from(parent.getContext())
        val binding: MinuteForecastItemBinding =
            MinuteForecastItemBinding.inflate(layoutInflater, parent, false)

        return MinuteForecastViewHolder(binding)
    }

    /**
     * Rows keep their identity across updates while index matches, and are rebound when any field
     * differs, such as a selection change.
     */
    class DiffCallback : DiffUtil.ItemCallback<MinuteForecastRecord>() {
        override fun areItemsTheSame(
            oldItem: MinuteForecastRecord,
            newItem: MinuteForecastRecord
        ): Boolean {
            return oldItem.index == newItem.index
        }

        override fun areContentsTheSame(
            oldItem: MinuteForecastRecord,
            newItem: MinuteForecastRecord
        ): Boolean {
            return oldItem == newItem
        }

        companion object {
            val instance = DiffCallback()
        }
    }
}
