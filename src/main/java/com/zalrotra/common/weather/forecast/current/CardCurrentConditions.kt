/*
 * Fills the current-conditions card of a forecast screen from the data in renderData, and keeps
 * the card's day/time line up to date. render2 reads renderData.currentCondition, the first
 * forecast day and hourly data from renderData.weatherData, then writes typefaces, colours, icon,
 * temperatures, wind, pressure, visibility and precipitation into views found under the card's
 * root view. onResume calls startTimer, whose Timer runs MyTimerTask every 15 seconds on a
 * background thread and posts the formatted time and date to txtDay1 on the UI thread. onPause
 * cancels that Timer and clears the timer field.
 */
package com.zalrotra.common.weather.forecast.current

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.precipitation.PrecipitationUtils
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.WeatherConditions
import com.zalrotra.weather.base.DateFormatUtilities
import com.zalrotra.weather.base.WeatherUnitUtilities
import com.zalrotra.weather.data.WeatherCurrentConditionV2
import com.zalrotra.weather.forecast.current.BaseCard
import com.zalrotra.weather.forecast.current.BaseCardCurrentConditions
import com.zalrotra.weather.forecast.current.RenderData
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import timber.log.Timber

/**
 * Passes every constructor dependency straight to BaseCardCurrentConditions; this class adds only
 * the rendering logic and the clock timer.
 */
class CardCurrentConditions(
    renderData: RenderData,
    rootView: View?,
    prefs: Prefs,
    rcHelper: RcHelper,
    firebaseAnalyticsHelper: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) :
    BaseCardCurrentConditions(
        renderData,
        rootView,
        prefs,
        rcHelper,
        firebaseAnalyticsHelper,
        iabUtils,
        appConfig
    ) {

    /**
     * Holds the Timer created by startTimer until onPause cancels it and sets this back to null.
     */
    var timer: Timer? = null

    /**
     * Cancels the clock timer so MyTimerTask stops posting updates while the screen is paused; any
     * exception here is rethrown wrapped in a RuntimeException rather than swallowed.
     */
    override fun onPause() {
        try {
            Timber.d("[fcf] onPause" + renderData.locationIndex + ", timer: " + timer)
            if (timer != null) {
                Timber.d("[fcf] cancel timer")
                timer!!.cancel()
                timer = null
            }
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    /**
     * Each call creates a new Timer through startTimer, which assigns it to the timer field.
     */
    override fun onResume() {
        startTimer()
    }

    /**
     * Returns without drawing when the activity is finishing or BaseCard.canRender rejects the
     * view; past that point renderData.currentCondition and renderData.weatherData must be
     * non-null, because the !! operators throw otherwise.
     */
    override fun render2() {
        val renderData = this@CardCurrentConditions.renderData
        val activity = renderData.activity
        if (activity.isFinishing) {
            return
        }
        val rootView = view
        if (!BaseCard.canRender(rootView, renderData)) {
            return
        }
        // Asserts that the view is non-null, so later calls can use rootView without null checks.
        rootView!!
        val context = renderData.activity

        //Make sure there's data to show.
        val forecastData: WeatherCurrentConditionV2 = renderData.currentCondition!!

        //Get View references.
        val topLayoutAdWrapper = rootView.findViewById<View>(R.id.topLayout)
        // findViewById returns null for an id missing from this layout, and the !! uses below
        // would then throw.
        val currentTempTextView = rootView.findViewById<TextView>(R.id.currentTempTextView)
        val currentTempUnitTextView = rootView.findViewById<TextView>(R.id.currentTempUnitTextView)
        val currentCondTextTextView = rootView.findViewById<TextView>(R.id.currentCondTextTextView)
        val dewPointTextView = rootView.findViewById<TextView>(R.id.dewPointTextView)
        val currentWindTextView = rootView.findViewById<TextView>(R.id.currentWindTextView)
        val feelsLikeTextView = rootView.findViewById<TextView>(R.id.feelsLikeTextView)
        val maxTempTextView = rootView.findViewById<TextView>(R.id.maxTempTextView)
        val minTempTextView = rootView.findViewById<TextView>(R.id.minTempTextView)
        val currentHighlightTextView = rootView.findViewById<TextView>(R.id.currentHighlightTextView)
        val currPrecAmtTextView = rootView.findViewById<TextView>(R.id.currPrecAmtTextView)
        val currPressTextView = rootView.findViewById<TextView>(R.id.currPressTextView)
        val currVisibilityTextView = rootView.findViewById<TextView>(R.id.currVisibilityTextView)
        val precipTextView = rootView.findViewById<TextView>(R.id.precipTextView)
        val txtDay = rootView.findViewById<TextView>(R.id.txtDay1)
        val currTypeface = renderData.typeface
        val currBoldTypeface = renderData.boldTypeface

        //Set Typeface for the text views in the current conditions.
        currTypeface.also { txtDay!!.typeface = it }
        // Only the temperature number and its unit get the bold typeface; every other label uses
        // the regular one.
        currBoldTypeface.also { currentTempTextView!!.typeface = it }
        currBoldTypeface.also { currentTempUnitTextView!!.typeface = it }
        currTypeface.also { currentCondTextTextView!!.typeface = it }
        currTypeface.also { dewPointTextView!!.typeface = it }
        currTypeface.also { currentWindTextView!!.typeface = it }
        currTypeface.also { feelsLikeTextView!!.typeface = it }
        currTypeface.also { maxTempTextView!!.typeface = it }
        currTypeface.also { minTempTextView!!.typeface = it }
        currTypeface.also { currentHighlightTextView!!.typeface = it }
        currTypeface.also { currPrecAmtTextView!!.typeface = it }
        currTypeface.also { currPressTextView!!.typeface = it }
        currTypeface.also { currVisibilityTextView!!.typeface = it }
        currTypeface.also { precipTextView!!.typeface = it }

        //Set color for the text views in the current conditions.
        txtDay!!.setTextColor(renderData.theme.detailsTextColor)
        // The current temperature, its unit and the high use temperatureTextColor, the low uses
        // accentColor, and all detail lines use detailsTextColor.
        currentTempTextView!!.setTextColor(renderData.theme.temperatureTextColor)
        currentTempUnitTextView!!.setTextColor(renderData.theme.temperatureTextColor)
        currentCondTextTextView!!.setTextColor(renderData.theme.detailsTextColor)
        dewPointTextView!!.setTextColor(renderData.theme.detailsTextColor)
        currentWindTextView!!.setTextColor(renderData.theme.detailsTextColor)
        feelsLikeTextView!!.setTextColor(renderData.theme.detailsTextColor)
        maxTempTextView!!.setTextColor(renderData.theme.temperatureTextColor)
        minTempTextView!!.setTextColor(renderData.theme.accentColor)
        currentHighlightTextView!!.setTextColor(renderData.theme.detailsTextColor)
        currPrecAmtTextView!!.setTextColor(renderData.theme.detailsTextColor)
        currPressTextView!!.setTextColor(renderData.theme.detailsTextColor)
        currVisibilityTextView!!.setTextColor(renderData.theme.detailsTextColor)
        precipTextView!!.setTextColor(renderData.theme.detailsTextColor)

        //Condition icon and forecast data.
        val currentCondIcon = rootView.findViewById<ImageView>(R.id.currentCondIcon)
        // firstFc supplies the day's high and low, which are widened below to include the current
        // temperature.
        val weatherData = renderData.weatherData!!
        val firstFc = weatherData.getFirstForecastCondition()
        val detailedLayout = rootView.findViewById<View>(R.id.detailedLayout)

        //The detailed ("more") button overlay.
        detailedLayout?.setOnClickListener(renderData.clickListener)

        //Handle theme-specific layout.
        val theme = WeatherThemeUtilities.loadTheme(context, appConfig, prefs)
        // For high-index themes the top layout is pushed down by the ad banner height and the icon
        // is made INVISIBLE, so it keeps its space in the layout; the drawable is still set below
        // in both branches.
        if (WeatherThemeUtilities.isHighIndex(theme.themeId)) {
            val params = topLayoutAdWrapper!!.layoutParams as LinearLayout.LayoutParams
            params.topMargin = renderData.resources.getDimension(R.dimen.ad_banner_height).toInt()
            topLayoutAdWrapper.layoutParams = params
            currentCondIcon!!.visibility = View.INVISIBLE
        } else {
            currentCondIcon!!.visibility = View.VISIBLE
        }
        // The icon is chosen from the condition id and renderData.isNight.
        currentCondIcon.setImageDrawable(
            WeatherIconUtilities.resolveWeatherIconDrawable(
                context,
                this@CardCurrentConditions.appConfig,
                prefs,
                forecastData.conditionId,
                renderData.isNight
            )
        )

        //Show the current conditions.
        if (renderData.weatherServer == 12) {
            // Server 12 shows the provider's own description text; every other server maps
            // conditionId to a description through WeatherConditions.
            currentCondTextTextView.text = forecastData.description
        } else {
            currentCondTextTextView.text =
                WeatherConditions.getDescription(
                    renderData.activity,
                    forecastData.conditionId,
                    renderData.isNight
                )
        }
        // The speed is handed over as a string with a "kmph" suffix, and formatWindSpeed converts
        // it to the unit chosen in settings.
        val wind = "${forecastData.windSpeedKmph} kmph"
        val speedUnit = renderData.viewModel.settings.windSpeedUnit
        val `val`: String =
            WeatherUtilities.formatWindSpeed(renderData.activity, wind, speedUnit, true, false)
        val bearing = forecastData.windDir
        val bStr =
            WeatherUtilities.formatWindDirection(renderData.activity, BaseWeatherUtilities.getWindDirection(bearing))
        // Only the exact string "0" drops the direction; any other value, such as "0.0", goes
        // through the wind_coming_from template with speed and direction.
        if (forecastData.windSpeedKmph == "0") {
            currentWindTextView!!.text = `val`
        } else {
            currentWindTextView!!.text = String.format(
                renderData.resources
                    .getString(R.string.wind_coming_from),
                `val`,
                bStr
            )
        }
        // The unit letter comes from ApplicationUtilities.isCelsius(prefs), while the numbers are
        // converted using viewModel.settings.isCelsius.
        var tempUnit = "F"
        val isCelsius: Boolean = ApplicationUtilities.isCelsius(prefs)
        if (isCelsius) {
            tempUnit = "C"
        }

        // ** dew point
        val dp: Int = WeatherUtilities.convertTemp(
            forecastData.dewPointCelsius.toFloat(),
            renderData.viewModel.settings.isCelsius
        )
        // For example, dp = 12 with tempUnit "C" inserts "12°C" into the fc_dew_point_param
        // template.
        dewPointTextView!!.text = String.format(
            renderData.resources.getString(
                R.string.fc_dew_point_param
            ),
            "$dp°$tempUnit"
        )
        var high: Int = WeatherUtilities.convertTemp(
            firstFc.tempMaxCelsius,
            renderData.viewModel.settings.isCelsius
        )
        var low: Int =
            WeatherUtilities.convertTemp(
                firstFc.tempMinCelsius,
                renderData.viewModel.settings.isCelsius
            )
        val temp: Int =
            WeatherUtilities.convertTemp(
                forecastData.tempCelsius,
                renderData.viewModel.settings.isCelsius
            )
        // Widens the day's range so it always contains the current temperature: with high 20, low
        // 10 and temp 22, high becomes 22 and low stays 10.
        if (temp > high) {
            high = temp
        }
        if (temp < low) {
            low = temp
        }
        // The "#" pattern prints an integer with no decimals and no grouping, so -3 becomes "-3";
        // if formatting throws, plain toString is used instead.
        val decimalFormat: NumberFormat = DecimalFormat("#")
        val tempStr: String = try {
            decimalFormat.format(temp.toLong()) as String
        } catch (e: Exception) {
            temp.toString() + ""
        }
        currentTempTextView.text = tempStr
        currentTempUnitTextView!!.text = "°$tempUnit"
        maxTempTextView.text = WeatherUtilities.formatTemp(high, renderData.viewModel.settings.isCelsius)
        minTempTextView.text = WeatherUtilities.formatTemp(low, renderData.viewModel.settings.isCelsius)
        // Sets a null feels-like value to an empty string on the data object itself, so the next
        // check handles null and empty in the same way.
        if (forecastData.feelsLikeCelsius == null) {
            forecastData.feelsLikeCelsius = ""
        }
        if ("" != forecastData.feelsLikeCelsius) {
            // The feels-like template is entry 10 of the RadarLabels array; a non-numeric
            // feelsLikeCelsius makes toFloat throw, and that exception leaves render2.
            val formatStr = renderData.activity.resources
                .getStringArray(R.array.RadarLabels)[10]
            val feelsLikeF: Float = forecastData.feelsLikeCelsius.toFloat()
            val outStr = WeatherUtilities.formatTempWithUnit(
                feelsLikeF,
                renderData.viewModel.settings.isCelsius,
                true
            )
            val finalStr: String = java.lang.String.format(formatStr, outStr)
            feelsLikeTextView!!.text = finalStr
            feelsLikeTextView.visibility = View.VISIBLE
        } else {
            feelsLikeTextView!!.visibility = View.GONE
        }
        // This variable first holds the pressure text and is later reused for the precipitation
        // text.
        var pression: String?
        currPressTextView!!.visibility = View.GONE
        if (renderData.weatherServer != 12) {
            if (WeatherUtilities.shouldShowPressure(renderData.weatherServer)) {
                // cityLevelPressure chooses between the city-level reading and the plain
                // pressureMb reading.
                pression = if (renderData.cityLevelPressure) {
                    WeatherUtilities.formatPressure(
                        renderData.activity,
                        forecastData.pressureCityLevelMb,
                        renderData.viewModel.settings.pressureUnit
                    )
                } else {
                    WeatherUtilities.formatPressure(
                        renderData.activity,
                        forecastData.pressureMb,
                        renderData.viewModel.settings.pressureUnit
                    )
                }
                currPressTextView.visibility = View.VISIBLE
                currPressTextView.text =
                    java.lang.String.format(renderData.resources.getString(R.string.fc_pressure_param), pression)
            }
        }
        // Visibility text is written only for servers 7 and 12, and server 12 reads it from
        // weatherData.getCurrentCondition() rather than forecastData; for every other server the
        // view is hidden.
        when (renderData.weatherServer) {
            7 -> currVisibilityTextView!!.text = java.lang.String.format(
                renderData.resources.getString(R.string.fc_visibility_param),
                WeatherUtilities.formatVisibility(
                    renderData.activity,
                    forecastData.visibility,
                    renderData.viewModel.settings.visibilityUnit
                )
            )
            12 -> currVisibilityTextView!!.text = java.lang.String.format(
                renderData.resources.getString(R.string.fc_visibility_param),
                WeatherUtilities.formatVisibility(
                    renderData.activity,
                    weatherData.getCurrentCondition().visibility,
                    renderData.viewModel.settings.visibilityUnit
                )
            )
            else -> currVisibilityTextView!!.visibility = View.GONE
        }
        // The run block keeps stMeasUnit and the precipitation locals out of the rest of the
        // method.
        run {
            val stMeasUnit = PrecipitationUtils.isSnowAdjusted(prefs, renderData.weatherServer)
            // Servers 7, 2, 12 and 16 show a precipitation probability from the hourly data; all
            // others show a formatted amount built from precipitationMM, the condition, the
            // temperature and the preferred unit.
            if (renderData.weatherServer != 7 && renderData.weatherServer != 2 && renderData.weatherServer != 12 && renderData.weatherServer != 16) {
                pression =
                    WeatherUtilities.formatPrecipitation(
                        renderData.activity,
                        stMeasUnit,
                        renderData.weatherServer,
                        forecastData.precipitationMM,
                        forecastData.conditionId,
                        forecastData.tempCelsius,
                        WeatherUnitUtilities.toPrecipitationUnit(ApplicationUtilities.getPrecipitationUnit(prefs)),
                        true
                    )
            } else {
                // The offset picks which hour of detailed condition 0 is treated as the current
                // one.
                val hourlyOffset =
                    WeatherUtilities.getHourlyOffset(
                        renderData.activity,
                        prefs,
                        weatherData,
                        renderData.locationIndex
                    )
                // The probability string is rounded to a whole number, so "37.6" becomes "38" and
                // the text becomes "38%"; any exception, including a missing hour, gives "0%".
                var probability: String?
                probability = try {
                    "" + Math
                        .round(
                            weatherData
                                .getDetailedCondition(0)
                                .getHourlyCondition(hourlyOffset).precipitationProb.toFloat()
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                    "0"
                }
                pression = "$probability%"
            }
            precipTextView!!.text =
                java.lang.String.format(renderData.resources.getString(R.string.fc_precipitation_param), pression)
            // This looks up the same currPrecAmtTextView found earlier and hides it on every
            // render, after calling appConfig.refreshData.
            val precipAmountTextView = rootView.findViewById<TextView>(R.id.currPrecAmtTextView)
            appConfig.refreshData()
            precipAmountTextView.visibility = View.GONE
        }
    }

    /**
     * With a delay of 0 the first tick runs at once, then every 15000 ms on the Timer's own
     * thread.
     */
    fun startTimer() {
        timer = Timer()
        Timber.d(
            "[fcf] onResume" + renderData.locationIndex + ", created timer, %s",
            timer
        )
        timer!!.scheduleAtFixedRate(MyTimerTask(), 0, 15000)
    }

    /**
     * Runs off the main thread, so it reads state here and changes the view only through
     * runOnUiThread.
     */
    inner class MyTimerTask : TimerTask() {
        override fun run() {
            val card = this@CardCurrentConditions
            val prefs: Prefs = card.prefs
            val renderData = card.renderData
            val rootView = card.view
            // A tick does nothing while the card has no view.
            if (rootView != null) {
                var dateTimeFormat: String
                val forecastIndex: Int
                // If reading the time format or the location index fails, only this tick is
                // skipped; the Timer keeps scheduling later ones.
                try {
                    dateTimeFormat = ApplicationUtilities.getTimeFormat(prefs)
                    forecastIndex = renderData.locationIndex
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                val location: MyManualLocation = renderData.location
                try {
                    // Location index 0 with useMyLocation is formatted in the device's default
                    // time zone, and every other case uses location.timezone; the text is always
                    // the time, then ", ", then the date in the daily-forecast format.
                    val now =
                        if (forecastIndex == 0 && renderData.viewModel.settings.useMyLocation) "" + DateFormatUtilities.formatDate(
                            Calendar.getInstance().time, TimeZone.getDefault(),
                            dateTimeFormat
                        ) + ", " + DateFormatUtilities.formatDate(
                            Calendar.getInstance().time,
                            TimeZone.getDefault(),
                            ApplicationUtilities.getDailyForecastDateFormat(prefs)
                        ) else "" + DateFormatUtilities.formatDateInZone(
                            Calendar.getInstance().time,
                            location.timezone,
                            dateTimeFormat
                        ) + ", " + DateFormatUtilities.formatDateInZone(
                            Calendar.getInstance().time,
                            location.timezone,
                            ApplicationUtilities.getDailyForecastDateFormat(prefs)
                        )
                    // Show the refreshed date and time on the UI thread.
                    renderData.activity.runOnUiThread {
                        // The ?. call leaves the text unset when the view has no txtDay1.
                        rootView.findViewById<TextView>(R.id.txtDay1)?.text = now
                    }
                } catch (e: Exception) {
                    // Formatting errors are only printed, so the Timer keeps running and the next
                    // tick tries again.
                    e.printStackTrace()
                }
            }
        }
    }
}
