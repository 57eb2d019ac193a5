package com.zalrotra.weatherinterface.minuteforecast

import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.senseflipclockweather.databinding.MinuteForecastItemBinding

/** One minute's row. */
class MinuteForecastViewHolder(val binding: MinuteForecastItemBinding) : RecyclerView.ViewHolder(binding.root)
