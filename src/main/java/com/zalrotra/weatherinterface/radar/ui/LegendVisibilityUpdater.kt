/*
 * Shows or hides the radar legend image from a stored preference and the current radar type. The
 * preference is read on the IO dispatcher, and the view is changed only after control returns to
 * the caller's context.
 */
package com.zalrotra.weatherinterface.radar.ui

import android.view.View
import com.zalrotra.weatherinterface.radar.utils.RadarConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LegendVisibilityUpdater(private val activity: AnimatedRadarActivity) { suspend fun run() {
    // If the key was never stored, the legend is shown.
    val showInfo = withContext(Dispatchers.IO) { activity.prefs.getBoolean("key_show_legend", true) }
    if (showInfo) {
        // Type 22 gets a single legend, type 2 picks one of two legends by the Celsius setting,
        // and any other type hides the legend.
        when (RadarConstants.getRadarType(activity.prefs)) {
            22 -> { activity.binding.imgLegend.visibility = View.VISIBLE; activity.binding.imgLegend.setImageResource(com.zalrotra.weather.R.drawable.radar_legend_ww) }
            2 -> {
                activity.binding.imgLegend.visibility = View.VISIBLE
                if (activity.appSettings.isCelsius) {
                    activity.binding.imgLegend.setImageResource(com.zalrotra.weather.R.drawable.radar_legend_eu)
                } else {
                    activity.binding.imgLegend.setImageResource(com.zalrotra.weather.R.drawable.radar_legend_us)
                }
            }
            else -> activity.binding.imgLegend.visibility = View.GONE
        }
    } else { activity.binding.imgLegend.visibility = View.GONE }
} }
