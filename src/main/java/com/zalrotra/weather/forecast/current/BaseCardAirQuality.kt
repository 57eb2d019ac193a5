/*
 * Renders the air quality card. When the widget feature is off it only wires an upgrade button;
 * otherwise it shows a no-data state and observes the view model's daily air quality forecasts.
 * Each delivered list fills in the first day's pollutant readings, overall index, description and
 * leading pollutant, then builds a bar chart with one bar per day. parseForecastTime turns each
 * forecast's dateTime into a calendar for the bar labels, and sdf supplies the date part of those
 * labels, so sdf has to be set before forecasts arrive.
 */
package com.zalrotra.weather.forecast.current

import com.zalrotra.common.weather.BaseWeatherUtilities
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.CardClickListener
import com.zalrotra.AppConfig
import com.zalrotra.airquality.model.DailyAirQualityForecast
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.logger.LogHelper
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.widgets.AqiWidget
import com.zalrotra.widgets.BarChartWidget
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.min

open class BaseCardAirQuality(
    data: RenderData,
    view: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCard(data, view, prefs, remoteConfig, analytics, iabUtils, appConfig) {
    /**
     * Formats the date shown after each bar's weekday name. It stays null until assigned from
     * outside, and a null value makes the chart step throw, which the catch below logs.
     */
    @JvmField
    var sdf: SimpleDateFormat? = null

    final override fun render2() {
        if (this.renderData.activity.isFinishing) {
            return
        }

        // When disabled, the header is still shown and the purchase button gets a listener, then
        // rendering stops before any weather data is read.
        if (appConfig.isWidgetEnabled()) {
            showCardHeader(R.id.air_quality_card)
        } else {
            showCardHeader(R.id.air_quality_card)
            val upgradeButton = this.view?.findViewById<Button>(R.id.aqi_purchase)
            upgradeButton?.setOnClickListener(
                CardClickListener(3, this, this)
            )
            return
        }
        val v = this.view ?: return

        // setup fonts and text color
        val locationTitle = v.findViewById<TextView>(R.id.aqi_location)
        locationTitle.typeface = this.renderData.typeface
        locationTitle.setTextColor(this.renderData.theme.textColor)

        // Starts in the no-data state; the observer switches it only when the list has a first
        // entry, so an empty list leaves no-data shown.
        v.findViewById<View>(R.id.pollution_data).visibility = View.GONE
        v.findViewById<View>(R.id.no_data).visibility = View.VISIBLE

        if (!renderData.activity.isFinishing) {
            val lifecycleOwner = (renderData.activity as AppCompatActivity)
            // Tied to the activity's lifecycle, so updates arrive only while it is active; each
            // later delivery rewrites the same views.
            renderData.viewModel.airQualityForecasts.observe(lifecycleOwner) { forecasts: List<DailyAirQualityForecast> ->
                val single = forecasts.getOrNull(0)
                if (single != null) {
                    v.findViewById<View>(R.id.pollution_data).visibility = View.VISIBLE
                    v.findViewById<View>(R.id.no_data).visibility = View.GONE

                    val aqiValue = v.findViewById<TextView>(R.id.aqi_current)
                    val aqiDescription = v.findViewById<TextView>(R.id.aqi_description)
                    val widgetAqi = v.findViewById<AqiWidget>(R.id.aqi_widget)
                    val co = v.findViewById<TextView>(R.id.pco_value)
                    val no2 = v.findViewById<TextView>(R.id.pno2_value)
                    val o3 = v.findViewById<TextView>(R.id.po3_value)
                    val so2 = v.findViewById<TextView>(R.id.pso2_value)
                    val pm2 = v.findViewById<TextView>(R.id.ppm2_value)
                    val pm10 = v.findViewById<TextView>(R.id.ppm10_value)
                    co.text = "" + single.co.aqi
                    no2.text = "" + single.no2.aqi
                    o3.text = "" + single.o3.aqi
                    so2.text = "" + single.so2.aqi
                    pm2.text = "" + single.pm25.aqi
                    pm10.text = "" + single.pm10.aqi
                    val overallAqi = "" + single.overall.aqi
                    aqiValue.text = overallAqi

                    val context = v.context
                    val aqi = single.overall.aqi
                    // Buckets the overall index by upper bounds 50, 100, 150, 200 and 300, and
                    // anything above 300 takes the last string; for example, 120 picks the 101_150
                    // text.
                    aqiDescription.text = when {
                        aqi <= 50 -> context.resources.getString(R.string.aqi_condition_0_50)
                        aqi <= 100 -> context.resources.getString(R.string.aqi_condition_51_100)
                        aqi <= 150 -> context.resources.getString(R.string.aqi_condition_101_150)
                        aqi <= 200 -> context.resources.getString(R.string.aqi_condition_151_250)
                        aqi <= 300 -> context.resources.getString(R.string.aqi_condition_251_350)
                        else -> context.resources.getString(R.string.aqi_condition_351_500)
                    }

                    widgetAqi.aqi = single.overall.aqi
                    widgetAqi.invalidate()
                    aqiValue.typeface = renderData.typeface
                    aqiDescription.typeface = renderData.typeface
                    co.typeface = renderData.typeface
                    no2.typeface = renderData.typeface
                    o3.typeface = renderData.typeface
                    so2.typeface = renderData.typeface
                    pm2.typeface = renderData.typeface
                    pm10.typeface = renderData.typeface
                    v.findViewById<TextView>(R.id.leading_pollutant).typeface =
                        renderData.typeface
                    val prominentPollutantTv = v.findViewById<TextView>(
                        R.id.prominent_pollutant
                    )
                    prominentPollutantTv.typeface = renderData.typeface
                    var prominentPollutant: Int? = null
                    // Codes 0 to 5 map to the six pollutants; any other code leaves the text view
                    // as it was.
                    when (single.overall.pollutantType) {
                        0 -> prominentPollutant = R.string.aqi_pollutant_co
                        1 -> prominentPollutant = R.string.aqi_pollutant_no2
                        2 -> prominentPollutant = R.string.aqi_pollutant_o3
                        3 -> prominentPollutant = R.string.aqi_pollutant_so2
                        4 -> prominentPollutant = R.string.aqi_pollutant_pm25
                        5 -> prominentPollutant = R.string.aqi_pollutant_pm10
                    }
                    if (prominentPollutant != null) {
                        prominentPollutantTv.setText(prominentPollutant)
                    }

                    try {
                        // chart
                        val mChart = v.findViewById<BarChartWidget>(R.id.chart1) ?: return@observe
                        val colors = ArrayList<Int>()
                        val heights = ArrayList<Float>()
                        val values = ArrayList<Float>()
                        val bottomLabels = ArrayList<String>()
                        val highlights = ArrayList<Boolean>()
                        // Every forecast in the list, not only the first, adds a label, a bar
                        // height, a raw value and a color, all in list order.
                        for (aqiForecast in forecasts) {
                            var cal = parseForecastTime(aqiForecast.dateTime)
                            bottomLabels.add(
                                (BaseWeatherUtilities.getWeekdayName(cal[Calendar.DAY_OF_WEEK]).uppercase(Locale.getDefault())
                                        + " "
                                        + sdf!!.format(cal.time))
                            )
                            highlights.add(false)

                            // make sure the heights are correct (in the
                            // range of the usable height)
                            val aq = aqiForecast.overall.aqi
                            val aqi2 = aq
                            var barItemHeight = 0f
                            // Maps the index onto a 0..120 scale in which each band ends 20 higher
                            // than the last: 50 gives 20, 75 gives 30, 300 gives 100, 400 gives
                            // 110, and 500 or more is capped at 120.
                            barItemHeight =
                                if (aqi2 in 0..50) {
                                    20f * aqi2 / 50f
                                } else if (aqi2 in 51..100) {
                                    40f * aqi2 / 100f
                                } else if (aqi2 in 101..150) {
                                    60f * aqi2 / 150f
                                } else if (aqi2 in 151..200) {
                                    80f * aqi2 / 200f
                                } else if (aqi2 in 201..300) {
                                    100f * aqi2 / 300f
                                } else {
                                    (100.0f
                                            + 20f * (min(aqi2.toFloat(), 500.0f) - 300) / 200)
                                }

                            heights.add(barItemHeight)
                            values.add(aqi2.toFloat())
                            // Colors follow the same bands as the heights, and everything above
                            // 300 shares the last color.
                            colors.add(
                                when (aqi2) {
                                    in 0..50 -> Color.argb(255, 9, 201, 71)
                                    in 51..100 -> Color.argb(255, 226, 213, 4)
                                    in 101..150 -> Color.argb(255, 255, 140, 4)
                                    in 151..200 -> Color.argb(255, 255, 0, 0)
                                    in 201..300 -> Color.argb(255, 143, 63, 151)
                                    else -> Color.argb(255, 157, 0, 44)
                                }
                            )
                        }
                        // The chart is touched only after the loop finishes, so a label or parse
                        // failure inside the loop leaves the previous bars and colors in place;
                        // this list is the one the chart already holds, refilled.
                        val clrs = mChart.barColors
                        clrs.clear()
                        clrs.addAll(colors)
                        mChart.setLabels(
                            bottomLabels.toTypedArray(),
                            highlights.toTypedArray()
                        )
                        // No top values are shown; the raw index values go in the third argument.
                        val topValues = arrayOf<Float>()
                        mChart.setValues(
                            heights.toTypedArray(),
                            topValues,
                            values.toTypedArray()
                        )
                        BarChartWidget.redraw(mChart, "")
                    } catch (e: Exception) {
                        LogHelper.logException(e)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Parses a time value laid out as yyyy-MM-ddTHH:mm into a calendar, with seconds and milliseconds cleared
         */
        fun parseForecastTime(time: String): Calendar {
            // Reads fixed character positions: year 0-3, month 5-6 turned 0-based, day 8-9, hour
            // 11-12 and minute 14-15. The time zone comes from Calendar.getInstance(). A shorter
            // string or non-digits throws, which render2 catches and logs.
            val cal = Calendar.getInstance()
            cal[Calendar.YEAR] = time.substring(0, 4).toInt()
            cal[Calendar.MONTH] = time.substring(5, 7).toInt() - 1
            cal[Calendar.DAY_OF_MONTH] = time.substring(8, 10).toInt()
            cal[Calendar.HOUR_OF_DAY] = time.substring(11, 13).toInt()
            cal[Calendar.MINUTE] = time.substring(14, 16).toInt()
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            return cal
        }
    }
}
