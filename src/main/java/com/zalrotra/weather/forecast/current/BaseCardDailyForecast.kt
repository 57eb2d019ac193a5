/*
 * Base of the daily forecast card, which turns one chart day into a details dialog.
 * ForecastDataProvider reads the card's renderData and forecastIndex, picks the day, formats its
 * condition, high and low, and precipitation, and wraps them in a FragmentForecastData.
 */
package com.zalrotra.weather.forecast.current

import android.view.View
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import androidx.fragment.app.DialogFragment
import com.zalrotra.common.parseNumber
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.WeatherConditions

/** Base of the daily forecast card. */
open class BaseCardDailyForecast(
    renderData: RenderData,
    view: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCard(renderData, view, prefs, remoteConfig, analytics, iabUtils, appConfig) {

    /** Builds the dialog with one day's details that a tap on the chart opens. */
    val forecastDataProvider = ForecastDataProvider()

    /**
     * An inner class, so that it can read the enclosing card's renderData and forecastIndex.
     */
    inner class ForecastDataProvider {
        /** The details of the chart's day [index] (counted from the card's first day); null past the forecast. */
        fun obtainDailyForecastData(server: Int, index: Int): DialogFragment? {
            // The chart index is offset by forecastIndex: with forecastIndex 1 and index 2 it
            // reads forecastConditions[3]. getOrNull and the safe calls give null when the weather
            // data, the list or that position is missing.
            val day = renderData.weatherData?.forecastConditions?.getOrNull(forecastIndex + index) ?: return null
            val isCelsius = renderData.viewModel.settings.isCelsius
            // Three lines: the condition text, then "high / low" in the user's unit, then
            // precipitation. The server argument decides whether that is a whole-number percentage
            // or millimetres, and a null millimetre value shows as 0 mm.
            val lines = listOf(
                WeatherConditions.getConditionDescription(renderData.activity, day.conditionId, false),
                WeatherUtilities.formatTempWithUnit(day.tempMaxCelsius, isCelsius, true) + " / " +
                    WeatherUtilities.formatTempWithUnit(day.tempMinCelsius, isCelsius, true),
                renderData.resources.getString(
                    R.string.fc_precipitation_param,
                    if (WeatherUtilities.usesPrecipitationProbability(server)) "${day.precipitationProb.parseNumber.toInt()}%" else "${day.precipitationMm ?: 0} mm"
                )
            )
            val title = BaseWeatherUtilities.getWeekdayName(BaseWeatherUtilities.getDayOfWeek(day.localDate))
            // The lines are joined with newlines into a single message string for the dialog.
            return FragmentForecastData.newInstance(title, lines.joinToString("\n"))
        }
    }
}
