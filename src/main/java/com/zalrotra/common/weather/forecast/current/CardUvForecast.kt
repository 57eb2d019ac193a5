/*
 * Renders the UV index card. After the shared header is shown and the title is styled, it takes up
 * to twelve hourly conditions starting at hourlyStart and passes them to a bar chart, which gets
 * one bar, colour and label per hour. Each hour's UV string is parsed twice: once rounded to an
 * Int to pick a colour through getUvColor, and once kept as a Float for the bar height. A string
 * that does not parse counts as zero. Any exception during chart setup leaves the card as far as
 * it was drawn.
 */
package com.zalrotra.common.weather.forecast.current

import android.view.View
import android.widget.TextView
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.forecast.current.BaseCardUtils
import com.zalrotra.weather.forecast.current.BaseCardUvForecast
import com.zalrotra.weather.forecast.current.RenderData
import com.zalrotra.widgets.BarChartWidget
import kotlin.math.roundToInt

/**
 * UV index forecast card
 */
class CardUvForecast(
    data: RenderData,
    view: View?,
    prefs: Prefs,
    rcHelper: RcHelper,
    gaHelper: GaHelper,
    iapUtils: IABUtils,
    appConfig: AppConfig
) : BaseCardUvForecast(data, view, prefs, rcHelper, gaHelper, iapUtils, appConfig) {

    override fun render2() {
        val data = renderData
        // A finishing activity is being torn down, so nothing is drawn.
        if (data.activity.isFinishing) {
            return
        }
        // Without an inflated view there is nothing to bind, so the method returns silently.
        val v = view ?: return

        showCardHeader(R.id.chartCaption2)
        val tvUvTitle = v.findViewById<TextView>(R.id.tvUvTitle)
        tvUvTitle.typeface = data.typeface
        tvUvTitle.setTextColor(data.theme.locationTextColor)

        try {
            // drop then take(12) keeps a window starting at hourlyStart. A shorter list yields
            // fewer bars or none, and a null list skips the chart entirely.
            val hourlyData = hourlyConditions
                ?.drop(hourlyStart)
                ?.let {
                    iabUtils.isPremium()
                    it.take(12)
                }

            if (hourlyData != null) {
                val chart = v.findViewById<BarChartWidget>(R.id.uvForecastChartView1)
                if (chart != null) {
                    val is24h = ApplicationUtilities.is24HourTime(prefs)

                    val colors = mutableListOf<Int>()
                    val labels = BaseCardUtils.getHourLabels(data.activity, hourlyData, is24h)

                    for (condition in hourlyData) {
                        // Example: "6.6" rounds to 7 and gets the colour for 7 and above, while an
                        // unparseable value such as "n/a" becomes 0.
                        val uv = condition.uvIndex.toFloatOrNull()?.roundToInt() ?: 0
                        colors.add(getUvColor(uv))
                    }

                    // Clearing before adding keeps a repeated render from appending a second set
                    // of colours after the first.
                    chart.barColors.clear()
                    chart.barColors.addAll(colors)
                    chart.setLabels(labels.first, labels.second)

                    // Bar heights keep the unrounded value, so "6.6" is drawn as 6.6 even though
                    // it is coloured as 7.
                    val values = hourlyData.map { it.uvIndex.toFloatOrNull() ?: 0f }
                    chart.setData(values.toTypedArray())
                    chart.setUnitLabel("")
                }
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Rounded indexes 0 to 7 each have their own colour; 8 and above share the colour used for 7,
     * and every other value shares the colour used for 4.
     */
    fun getUvColor(uv: Int): Int {
        val data = renderData
        return when (uv) {
            0 -> GraphicsUtils.getColor(2131101208, data.activity)
            1 -> GraphicsUtils.getColor(2131101209, data.activity)
            2 -> GraphicsUtils.getColor(2131101210, data.activity)
            3 -> GraphicsUtils.getColor(2131101211, data.activity)
            4 -> GraphicsUtils.getColor(2131101212, data.activity)
            5 -> GraphicsUtils.getColor(2131101213, data.activity)
            6 -> GraphicsUtils.getColor(2131101214, data.activity)
            in 7..Int.MAX_VALUE -> GraphicsUtils.getColor(2131101215, data.activity)
            else -> GraphicsUtils.getColor(2131101212, data.activity)
        }
    }
}
