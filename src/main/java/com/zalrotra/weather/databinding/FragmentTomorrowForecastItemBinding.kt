/*
 * Inflates one row of the tomorrow forecast and looks up its views once, so callers keep these
 * references instead of searching the view tree again.
 */
package com.zalrotra.weather.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalrotra.weather.R

/** The views of one row of the tomorrow page (layout fragment_tomorrow_forecast_item). */
class FragmentTomorrowForecastItemBinding private constructor(val root: View) {
    /**
     * Each lookup runs when the binding is built; an id missing from the layout makes construction
     * throw, because the non-null property types reject a null view.
     */
    val dayPeriodText: TextView = root.findViewById(R.id.dayPeriodText)
    val line: View = root.findViewById(R.id.line)
    val temperatureText: TextView = root.findViewById(R.id.temperatureText)
    val precipitationLayout: View = root.findViewById(R.id.precipitationLayout)
    val precipitationText: TextView = root.findViewById(R.id.precipitationText)
    val humidityLayout: View = root.findViewById(R.id.humidityLayout)
    val humidityText: TextView = root.findViewById(R.id.humidityText)
    val windLayout: View = root.findViewById(R.id.windLayout)
    val windText: TextView = root.findViewById(R.id.windText)
    val weatherIcon: ImageView = root.findViewById(R.id.weatherIcon)

    /**
     * The only way to make a binding, since the constructor is private.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentTomorrowForecastItemBinding(inflater.inflate(R.layout.fragment_tomorrow_forecast_item, parent, attachToParent))
    }
}
