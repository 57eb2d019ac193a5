/*
 * Redraws the minute forecast background for a given position. The screen size stored in the view
 * model is passed with the position to BackgroundUtilities. The resulting drawable is tinted with
 * a night or day filter, chosen from the forecast entry at the view model's current index.
 */
package com.zalrotra.weatherinterface.minuteforecast

import com.zalrotra.common.Utilities
import com.zalrotra.domain.base.Result
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.weather.R

internal suspend fun updateBackground(activity: MinuteForecastActivity, position: Int) {
    val imgBackground = activity.binding.backLayout
    // Night only when data loaded and the entry at currentIndex exists and is night; otherwise
    // day.
    val isNight = if (activity.viewModel.forecastData.value is Result.Success) {
        (activity.viewModel.forecastData.value as? Result.Success)?.data?.getOrNull(activity.viewModel.currentIndex.value)?.isNight ?: false
    } else false
    val w = activity.viewModel.screenWidth
    val h = activity.viewModel.screenHeight

    try {
        val bmp =
            BackgroundUtilities.createBackgroundDrawable(
                imgBackground.context,
                activity.appConfig,
                activity.prefs,
                position,
                w,
                h
            )
        // A null drawable leaves the old background in place; mutate keeps the filter off shared
        // drawable state.
        bmp?.let {
            when (isNight) {
                true -> it.mutate().colorFilter = GraphicsUtils.getNightColorFilter()
                else -> it.mutate().colorFilter = GraphicsUtils.getDayColorFilter()
            }
            imgBackground.setImageDrawable(it)
        }
    } catch (e: Exception) {
        // Any failure logs, shows a fallback resource and prints the trace.
        Utilities.writeLogAsync(imgBackground.context, "[wfa] [wbg] error loading background")
        imgBackground.setImageResource(R.drawable.padding_wrapper)
        e.printStackTrace()
    }
}
