/*
 * Renders the hourly forecast card. It takes a twelve-hour window of hourlyConditions from
 * hourlyStart and plots a single temperature line with precipitation labels, highlight
 * backgrounds, and day or night icons chosen from the sunrise and sunset hours. When low/high
 * notifications are enabled, it also adds up or down arrow markers for hours beyond the warning
 * thresholds. hourlyConditions and hourlyStart come from BaseCardHourlyForecast, and
 * mShowTempExtremes is refreshed on each render before the markers are built. Chart errors are
 * logged inside a try.
 */
package com.zalrotra.common.weather.forecast.current

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.parseNumber
import com.zalrotra.common.weather.forecast.WeatherBackgroundTheme
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.logger.LogHelper
import com.zalrotra.precipitation.PrecipitationUtils
import com.zalrotra.sunmoon.DayNight
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.base.WeatherUnitUtilities
import com.zalrotra.weather.base.WeatherUnits
import com.zalrotra.weather.forecast.current.BaseCard
import com.zalrotra.weather.forecast.current.BaseCardHourlyForecast
import com.zalrotra.weather.forecast.current.BaseCardUtils
import com.zalrotra.weather.forecast.current.RenderData
import com.zalrotra.widgets.LineChartWidget

class CardHourlyForecast(
    iRenderData: RenderData,
    iView: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCardHourlyForecast(
    iRenderData,
    iView,
    prefs,
    remoteConfig,
    analytics,
    iabUtils,
    appConfig
) {

    /**
     * Recomputed at the start of each render2 from the low/high notification setting and read when
     * building iconsAlt.
     */
    var mShowTempExtremes: Boolean = false

    /**
     * Returns early if the activity is finishing or the view is null.
     */
    override fun render2() {
        val data = renderData
        val activity = data.activity
        val weatherSource: Int = data.weatherServer
        if (activity.isFinishing) {
            return
        }
        val view: View = view ?: return
        showCardHeader(R.id.card_forecast_hourly)
        mShowTempExtremes = ApplicationUtilities.isLowHighNotificationsEnabled(activity, prefs)
        val textView: TextView = view.findViewById<TextView>(R.id.card_header)
        textView.setTypeface(renderData.typeface)
        val theme: WeatherBackgroundTheme = renderData.theme
        textView.setTextColor(theme.textColor)
        // With navigation off, the arrows and the whole graph container are hidden, although the
        // chart below is still filled.
        if (renderData.showNavigation) {
            (view.findViewById<View>(R.id.cwf_card_forecastHourlyCardCurrentUnitsText) as TextView)
                .setTextColor(theme.secondaryTextColor)
            val onClickListener: View.OnClickListener? = renderData.clickListener
            view.findViewById<View>(R.id.forecast_hourly_card_prevbutton)
                .setOnClickListener(onClickListener)
            (view.findViewById<View>(R.id.cwf_card_forecastHourlyCardForecastUnitsText) as TextView)
                .setTextColor(theme.secondaryTextColor)
            view.findViewById<View>(R.id.forecast_hourly_card_nextButton)
                .setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.forecast_hourly_card_prevbutton).visibility = View.VISIBLE
            view.findViewById<View>(R.id.forecast_hourly_card_nextButton).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.forecast_hourly_card_prevbutton).visibility = View.GONE
            view.findViewById<View>(R.id.forecast_hourly_card_nextButton).visibility = View.GONE
            view.findViewById<View>(R.id.forecast_hourly_card_graph_container).visibility = View.GONE
        }
        try {
            // Skips hourlyStart entries and keeps at most twelve. For example, 48 entries with a
            // start of 40 give 8. A null hourlyConditions leaves conditions null, and the chart
            // block is skipped.
            val conditions = hourlyConditions?.drop(hourlyStart)?.let {
                appConfig.isWidgetEnabled()
                it.take(12)
            }
            val useCelsius = !prefs.getString("temperatureUnit", "f").equals("f", true)
            val usesPrecipitationProbability = WeatherUtilities.usesPrecipitationProbability(weatherSource)
            val isAdjustedPrecipitation: Boolean = PrecipitationUtils.isSnowAdjusted(prefs, weatherSource)
            val precipitationUnit: WeatherUnits.PrecipitationUnit =
                WeatherUnitUtilities.toPrecipitationUnit(ApplicationUtilities.getPrecipitationUnit(prefs))
            // weatherData is force-unwrapped inside the try, so a null throws and is logged,
            // leaving the chart unfilled. Sunrise is turned into an hour with getRoundedHour and
            // sunset with getNearestHour.
            val sunRise = renderData.weatherData!!.currentCondition.sunrise
            val sr: Int = BaseCard.getRoundedHour(sunRise)
            val sunset = renderData.weatherData!!.currentCondition.sunset
            val ss: Int = BaseCard.getNearestHour(sunset)
            // The return on a missing graph view exits render2 entirely, not just this let block.
            conditions?.let { safeConditions ->
                val graphView: LineChartWidget =
                    view.findViewById<LineChartWidget>(R.id.cwf_card_forecastHourlyCardGraph) ?: return
                val usesMilitaryTime: Boolean = ApplicationUtilities.is24HourTime(prefs)
                val labels: Pair<Array<String>, Array<Boolean>> = BaseCardUtils.getHourlyLabels(activity, safeConditions, usesMilitaryTime)
                graphView.labelValues = labels.first
                graphView.labelHighlights = labels.second
                graphView.invalidate()
                // Temperatures use the prefs-derived useCelsius, whereas the daily card converts
                // with the view model's setting.
                val temperatures: Array<Float> = safeConditions.map { WeatherUtilities.convertTemperature(it.tempCelsius.parseNumber, useCelsius) }.toTypedArray()
                // Unlike the daily card, each hour passes its own temperature as the base for
                // formatPrecipitation.
                val precipitation: Array<String> = safeConditions.map { condition ->
                    if (usesPrecipitationProbability) {
                        "${condition.precipitationProb.parseNumber.toInt()}%"
                    } else {
                        WeatherUtilities.formatPrecipitation(
                            activity,
                            isAdjustedPrecipitation, weatherSource,
                            condition.precipitationMM,
                            condition.conditionId,
                            condition.tempCelsius.parseNumber,
                            precipitationUnit,
                            true
                        )
                    }
                }.toTypedArray()
                val showHighlightedCondition: MutableList<Drawable?> = safeConditions.map {
                    if (WeatherUtilities.isHighlightedCondition(it.tempCelsius.parseNumber, it.conditionId)) {
                        ContextCompat.getDrawable(activity, R.drawable.element_bg_highlight)
                    } else {
                        ContextCompat.getDrawable(activity, R.drawable.element_bg)
                    }
                }.toMutableList()
                // Each hour's icon depends on whether its localTime falls between the sunrise and
                // sunset hours computed above.
                val icons: MutableList<Drawable?> = safeConditions.map {
                    val dn: Boolean = DayNight.isDayTime(it.localTime, sr, ss)
                    WeatherIconUtilities.getChartIcon(activity, appConfig, prefs, it.conditionId, dn)
                }.toMutableList()
                // The temperature is truncated to an int and compared strictly. With a high
                // warning of 30, a reading of 30.9 becomes 30 and gets no marker; 31 gets an up
                // arrow. A value equal to either threshold gets null.
                val iconsAlt: MutableList<Drawable?> = safeConditions.map {
                    if (mShowTempExtremes) {
                        val temp = it.tempCelsius.parseNumber.toInt()
                        when {
                            temp > renderData.viewModel.settings.highTemperatureWarning -> {
                                ContextCompat.getDrawable(activity, R.drawable.ic_chart_up_arrow)
                            }
                            temp < renderData.viewModel.settings.lowTemperatureWarning -> {
                                ContextCompat.getDrawable(activity, R.drawable.ic_chart_down_arrow)
                            }
                            else -> null
                        }
                    } else {
                        null
                    }
                }.toMutableList()
                graphView.showExtremes = true
                // The second series is empty, so the hourly chart draws one line.
                graphView.setChartData(temperatures, emptyArray())
                graphView.bottomLabels = precipitation
                graphView.invalidate()
                // The icons, markers and backgrounds lists are built from the same safeConditions,
                // so they line up index by index with the temperatures.
                graphView.setData(icons, iconsAlt, showHighlightedCondition)
                graphView.showExtremes = false
                graphView.invalidate()
            }
        } catch (e: Exception) {
            // Logging here also covers a null weatherData, so the method ends without filling the
            // chart.
            LogHelper.logException(e)
        }
    }
}
