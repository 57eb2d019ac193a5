/*
 * Renders the daily forecast card. It styles the header and shows or hides the previous/next
 * navigation. It then fills a line chart for up to seven days, starting at forecastIndex, with
 * high and low temperatures, per-day precipitation labels, condition icons and highlight
 * backgrounds. Tapping a chart point opens a detail dialog for that point. renderData supplies the
 * activity, theme, typeface, weather data and click listener, while forecastIndex and
 * forecastDataProvider come from BaseCardDailyForecast. The chart work sits inside a try, so a
 * failure there is logged and the header button is still set up afterwards.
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
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.base.WeatherUnitUtilities
import com.zalrotra.weather.base.WeatherUnits
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weather.data.WeatherForecastConditionV2
import com.zalrotra.weather.forecast.current.BaseCardDailyForecast
import com.zalrotra.weather.forecast.current.BaseCardUtils
import com.zalrotra.weather.forecast.current.RenderData
import com.zalrotra.widgets.LineChartWidget

class CardDailyForecast(
    iRenderData: RenderData,
    iView: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCardDailyForecast(
    iRenderData,
    iView,
    prefs,
    remoteConfig,
    analytics,
    iabUtils,
    appConfig
) {

    /**
     * Returns without touching any view if the activity is finishing, the view is null or weather
     * data is null; in those cases the header button at the end is not configured either.
     */
    override fun render2() {
        if (renderData.activity.isFinishing) {
            return
        }
        val view: View = view ?: return
        val weatherData: WeatherDataV2 = renderData.weatherData ?: return
        showCardHeader(R.id.card_forecast_daily)
        var textView: TextView = view.findViewById<TextView>(R.id.card_header)
        textView.setTypeface(renderData.typeface)
        val theme: WeatherBackgroundTheme = renderData.theme
        textView.setTextColor(theme.textColor)
        val onClickListener: View.OnClickListener? = renderData.clickListener
        // With navigation on, both arrows get the same renderData listener, so that listener must
        // tell the buttons apart by view. With navigation off, the arrows and the daily list are
        // hidden.
        if (renderData.showNavigation) {
            (view.findViewById<View>(R.id.cwf_card_forecastDailyCardCurrentUnitsText) as TextView)
                .setTextColor(theme.secondaryTextColor)
            view.findViewById<View>(R.id.forecast_daily_card_nextButton)
                .setOnClickListener(onClickListener)
            (view.findViewById<View>(R.id.cwf_card_forecastDailyCardForecastUnitsText) as TextView)
                .setTextColor(theme.secondaryTextColor)
            view.findViewById<View>(R.id.forecast_daily_card_prevbutton)
                .setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.forecast_daily_card_prevbutton).visibility = View.VISIBLE
            view.findViewById<View>(R.id.forecast_daily_card_nextButton).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.forecast_daily_card_prevbutton).visibility = View.GONE
            view.findViewById<View>(R.id.forecast_daily_card_nextButton).visibility = View.GONE
            view.findViewById<View>(R.id.cwf_card_forecastDailyCardList).visibility = View.GONE
        }
        val weatherSource: Int = renderData.weatherServer
        try {
            var forecastConditions: List<WeatherForecastConditionV2>? = weatherData.forecastConditions
            if (forecastConditions != null) {
                // Windowing skips forecastIndex days and keeps at most seven. For example, 10
                // conditions with forecastIndex 5 leave days 5 to 9 (five entries), and an index
                // past the end leaves an empty list.
                forecastConditions = forecastConditions.drop(forecastIndex)
                appConfig.isWidgetEnabled()
                forecastConditions = forecastConditions.take(7)
            }
            val usesCelsius: Boolean =
                !prefs.getString("temperatureUnit", "f").equals("f", ignoreCase = true)
            val usesPrecipitationProbability: Boolean =
                WeatherUtilities.usesPrecipitationProbability(weatherSource)
            val isAdjustedPrecipitation: Boolean =
                PrecipitationUtils.isSnowAdjusted(prefs, weatherSource)
            val precipitationUnit: WeatherUnits.PrecipitationUnit =
                WeatherUnitUtilities.toPrecipitationUnit(ApplicationUtilities.getPrecipitationUnit(prefs))
            if (forecastConditions != null) {
                val graphView: LineChartWidget? =
                    view.findViewById<LineChartWidget>(R.id.cwf_card_forecastDailyCardGraph)
                // The chart is filled only when the layout contains the graph view; otherwise the
                // method goes straight on to the header button.
                if (graphView != null) {
                    val labels: Pair<Array<String>, Array<Boolean>> =
                        BaseCardUtils.getDailyLabels(renderData.activity, prefs, forecastConditions)
                    graphView.labelValues = labels.first
                    graphView.labelHighlights = labels.second
                    graphView.invalidate()
                    // Each day gets either the probability, parsed and truncated to a whole
                    // percent, or a formatted amount. The formatted amount uses the midpoint of
                    // max and min as its base temperature: max 4 and min -2 give 1.
                    val precipitationTexts = ArrayList<String>(forecastConditions.size)
                    for (condition in forecastConditions) {
                        val baseTemp = (condition.tempMaxCelsius + condition.tempMinCelsius) / 2
                        precipitationTexts.add(
                            if (usesPrecipitationProbability) {
                                "${condition.precipitationProb.parseNumber.toInt()}%"
                            } else {
                                WeatherUtilities.formatPrecipitation(
                                    renderData.activity,
                                    isAdjustedPrecipitation,
                                    weatherSource,
                                    condition.precipitationMm,
                                    condition.conditionId,
                                    baseTemp,
                                    precipitationUnit,
                                    true
                                )
                            }
                        )
                    }
                    // The highlight check uses the same midpoint temperature, and the list keeps
                    // one entry per day in chart order, matching the icons and labels.
                    val floatBackgrounds: MutableList<Drawable?> = mutableListOf()
                    for (condition in forecastConditions) {
                        val temperature = (condition.tempMaxCelsius + condition.tempMinCelsius) / 2
                        floatBackgrounds.add(
                            if (WeatherUtilities.isHighlightedCondition(temperature, condition.conditionId)) {
                                ContextCompat.getDrawable(renderData.activity, R.drawable.element_bg_highlight)
                            } else {
                                ContextCompat.getDrawable(renderData.activity, R.drawable.element_bg)
                            }
                        )
                    }
                    // The lambda runs later on a tap, outside this try, so a failing cast of the
                    // activity to FragmentActivity would not be caught here. The index is the
                    // point's position within the shown window and is passed through as-is.
                    graphView.onPointClickListener = { index: Int ->
                        forecastDataProvider.obtainDailyForecastData(renderData.weatherServer, index)?.show(
                            (renderData.activity as androidx.fragment.app.FragmentActivity)
                                .supportFragmentManager, "FragmentForecastData"
                        )
                    }
                    // Every daily icon is requested with false as the last argument, unlike the
                    // hourly card, which passes a per-hour day/night flag.
                    val icons: MutableList<Drawable?> = mutableListOf()
                    for (condition in forecastConditions) {
                        icons.add(
                            WeatherIconUtilities.getChartIcon(
                                renderData.activity,
                                appConfig,
                                prefs,
                                condition.conditionId,
                                false
                            )
                        )
                    }
                    // Highs and lows are converted using the view model's isCelsius setting; both
                    // arrays have one value per day.
                    val model = renderData.viewModel
                    val highs = forecastConditions.map { WeatherUtilities.convertTemperature(it.tempMaxCelsius, model.settings.isCelsius) }.toTypedArray()
                    val lows = forecastConditions.map { WeatherUtilities.convertTemperature(it.tempMinCelsius, model.settings.isCelsius) }.toTypedArray()
                    // showExtremes is true while chart data and decorations are pushed and is set
                    // back to false at the end of the block.
                    graphView.showExtremes = true
                    graphView.setChartData(highs, lows)
                    graphView.bottomLabels = precipitationTexts.toTypedArray()
                    graphView.invalidate()
                    graphView.lineColor = theme.graphLineColor
                    graphView.secondLineColor = theme.graphLineColor
                    graphView.invalidate()
                    // The alternate-icon list is empty here, so the daily chart gets no per-point
                    // marker icons.
                    graphView.setData(icons, emptyList(), floatBackgrounds)
                    graphView.showExtremes = false
                    graphView.invalidate()
                }
            }
        } catch (e: Exception) {
            // Any exception from the chart steps is logged and swallowed so that the header button
            // setup below still runs.
            LogHelper.logException(e)
        }
        // The header button shares the navigation click listener; its text is built by
        // getCardHeader from prefs, resources, the location name and remote config.
        textView = view.findViewById<TextView>(R.id.card_header_button1)
        textView.setTypeface(renderData.typeface)
        textView.setTextColor(theme.accentColor)
        appConfig.initAds()
        textView.setOnClickListener(onClickListener)
        textView.text = BaseCardUtils.getCardHeader(prefs, renderData.resources, renderData.locationName, remoteConfig)
        textView.visibility = View.VISIBLE
    }
}
