/*
 * Renders the wind card in two stages: render2 fills the current-conditions block (speedometer,
 * formatted speed, unit, direction text and icon, and wind chill when it applies), then calls
 * renderWindChart for the hourly bar chart. render2 stores in showWindIcons whether strong-wind
 * notifications are enabled, and renderWindChart reads that flag to decide which hours get a
 * warning icon, so the chart must be drawn after the assignment. The chart covers up to twelve
 * hours from hourlyStart, with speeds in the user's unit, direction arrows on top and warning
 * icons below. Each stage catches its own failures: the current block prints the stack trace, and
 * the chart logs through LogHelper.
 */
package com.zalrotra.common.weather.forecast.current

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.toFloatValue
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.logger.LogHelper
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.data.WeatherHourlyCondition
import com.zalrotra.weather.forecast.current.BaseCard
import com.zalrotra.weather.forecast.current.BaseCardUtils
import com.zalrotra.weather.forecast.current.BaseCardWindForecast
import com.zalrotra.weather.forecast.current.RenderData
import com.zalrotra.widgets.BarChartWidget
import com.zalrotra.widgets.SpeedometerView
import java.text.DecimalFormat
import kotlin.math.min

/**
 * Wind forecast card
 */
open class CardWindForecast(data: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iapUtils: IABUtils, appConfig: AppConfig) :
    BaseCardWindForecast(data, view, prefs, rcHelper, gaHelper, iapUtils, appConfig) {

    /**
     * Set on every render2 from the strong-wind notification setting; it stays false if
     * renderWindChart runs before any render2.
     */
    var showWindIcons: Boolean = false

    override fun render2() {
        val data = renderData
        val activity = data.activity
        val viewModel = data.viewModel
        val theme = data.theme
        var tempValue: Float

        if (activity.isFinishing) {
            return
        }

        val v = view

        // Rendering continues only when BaseCard.canRender accepts the view and data. The non-null
        // assertions on the view and currentCondition below follow this check.
        if (!BaseCard.canRender(v, data)) {
            return
        }
        v!!

        val values = data.currentCondition!!

        try {
            showCardHeader(R.id.chartCaption3)
            showWindIcons = ApplicationUtilities.isStrongWindNotificationsEnabled(activity, prefs)

            val tvWind: TextView = v.findViewById(R.id.wf_title)
            tvWind.typeface = data.typeface
            tvWind.setTextColor(theme.locationTextColor)

            // With navigation on, the chart link is tinted with the accent colour and forwards
            // clicks to data.clickListener; otherwise the navigation row is hidden.
            if (data.showNavigation) {
                val waWindChart1 = v.findViewById<View>(R.id.waWindChart1) as TextView
                waWindChart1.setTextColor(theme.accentColor)
                v.findViewById<View>(2131364039).setOnClickListener(data.clickListener)

            } else {
                v.findViewById<View>(2131364040).visibility = View.GONE
            }

            val speedometer = v.findViewById<SpeedometerView>(R.id.speedometerView)
            if (speedometer != null) {
                // The speed is capped at the dial's maximum so the needle stays on the scale; for
                // example, 140 km/h on a dial whose maximum is 120 shows 120.
                speedometer.speed = min(
                    values.windSpeedKmph.toFloatValue(),
                    speedometer.maxSpeed.toFloat()
                )
                speedometer.refresh()
            }

            // Display wind details
            val ivWindDir = v.findViewById<ImageView>(R.id.ivWindDir)
            val tvWindSpeed = v.findViewById<TextView>(R.id.tvWindSpeed)
            val tvWindChill = v.findViewById<TextView>(R.id.tvWindChill)
            val tvWindChillLabel = v.findViewById<TextView>(R.id.tvWindChillLabel)
            val tvWindUnitLabel = v.findViewById<TextView>(R.id.tvWindUnitLabel)
            val tvWindDirLabel = v.findViewById<TextView>(R.id.tvWindDirLabel)
            val windCaption = v.findViewById<View>(2131364060)

            // The wind caption is hidden on every render of this card.
            windCaption.visibility = View.GONE

            tvWindSpeed.setTextColor(theme.textColor)
            tvWindChillLabel.setTextColor(theme.secondaryTextColor)
            tvWindChill.setTextColor(theme.textColor)
            tvWindUnitLabel.setTextColor(theme.textColor)
            tvWindDirLabel.setTextColor(theme.textColor)

            // formatWindSpeed receives one string that joins the km/h speed and the short
            // direction; for example, speed 15 and direction NW give "15 kmph NW". It is converted
            // into the unit chosen in settings.
            tvWindSpeed.text = WeatherUtilities.formatWindSpeed(
                activity,
                values.windSpeedKmph + " kmph " + values.windShort,
                viewModel.settings.windSpeedUnit,
                false,
                false
            )
            tvWindUnitLabel.text = WeatherUtilities.getWindUnitLabel(activity, viewModel.settings.windSpeedUnit)

            tvWindDirLabel.text =
                WeatherUtilities.getWindDirectionText(activity, BaseWeatherUtilities.parseWindDirection(values.windDir))

            // When wind chill does not apply to this temperature and speed, the value, its label
            // and the table label are hidden. Otherwise the chill is computed in Celsius and
            // converted only for Fahrenheit users.
            if (!WeatherUtilities.isWindChillApplicable(
                    values.tempCelsius,
                    values.windSpeedKmph
                )
            ) {
                tvWindChill.visibility = View.GONE
                tvWindChillLabel.visibility = View.GONE
                v.findViewById<View>(R.id.wWindTableLabel1).visibility = View.GONE

            } else {
                tempValue = WeatherUtilities.getWindChillCelsius(
                    values.tempCelsius,
                    values.windSpeedKmph
                )
                if (!viewModel.settings.isCelsius) {
                    tempValue = WeatherUtilities.toFahrenheit(tempValue)
                }
                // "#.#" shows at most one decimal and drops a trailing zero: -3.0 shows as "-3°C"
                // and -3.46 as "-3.5°C".
                val df = DecimalFormat("#.#")
                tvWindChill.text =
                    df.format(tempValue) + "°" + if (viewModel.settings.isCelsius) "C" else "F"
            }

            ivWindDir.setImageResource(WeatherUtilities.getWindDirectionIcon(values.windDir))
            // The chart is drawn last, after showWindIcons has been set above.
            renderWindChart(v)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun renderWindChart(v: View) {
        val data = renderData
        val activity = data.activity

        val hourlyData: List<WeatherHourlyCondition>
        val chart: BarChartWidget

        try {
            // Takes up to twelve hours starting at hourlyStart. A null list or a missing chart
            // view ends the method without drawing anything.
            hourlyData = hourlyConditions
                ?.drop(hourlyStart)
                ?.let {
                    iabUtils.isPremium()
                    it.take(12)
                }
                ?: return

            chart = v.findViewById<BarChartWidget>(R.id.windForecastChartView1) ?: return

            val timeFormat = ApplicationUtilities.is24HourTime(prefs)

            // Labels are set inside the first try, so a labelling failure is logged and stops the
            // method before any data is drawn.
            val labels = BaseCardUtils.getHourLabels(activity, hourlyData, timeFormat)
            chart.setLabels(labels.first, labels.second)

        } catch (ex: Exception) {
            LogHelper.logException(ex)
            return
        }

        try {
            val viewModel = data.viewModel
            // Each hourly km/h value is converted to the user's unit as a string and parsed back
            // to a Float for the bar height.
            val windSpeeds = hourlyData.map {
                WeatherUtilities.formatWindSpeed(it.windSpeedKmph.toFloatValue(), viewModel.settings.windSpeedUnit).toFloatValue()
            }

            val windArrows = hourlyData.map {
                GraphicsUtils.getDrawable(WeatherUtilities.getWindDirectionIcon(it.windDir), activity)
            }

            // A warning icon appears only when notifications are enabled and the hour's raw km/h
            // speed exceeds strongWindWarning. For example, with a threshold of 50, 55 gets an
            // icon and 50 does not. Null entries keep this list aligned with the bars.
            val warningIcons = hourlyData.map {
                if (showWindIcons && (it.windSpeedKmph.toFloatValue() > viewModel.settings.strongWindWarning)) {
                    GraphicsUtils.getDrawable(R.drawable.weather_dust_warning, activity)
                } else {
                    null
                }
            }

            chart.setData(windSpeeds.toTypedArray())
            // Both icon lists are cleared before they are refilled, so a re-render does not stack
            // a second set.
            chart.topIcons.clear()
            chart.topIcons.addAll(windArrows)

            chart.bottomIcons.clear()
            chart.bottomIcons.addAll(warningIcons)

        } catch (ex: Exception) {
            LogHelper.logException(ex)
        }
    }
}
