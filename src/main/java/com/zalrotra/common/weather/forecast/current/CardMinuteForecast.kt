/*
 * Shows the coming hour's rain in quarter-hour steps. Construction starts a minute-forecast load
 * for the location index. Render sets a tap handler that opens MinuteForecastActivity and observes
 * the view model's minuteForecast, turning each emitted list into rows. An empty list shows the
 * unavailable text, a list with no rain value shows one dry line, and otherwise every minute whose
 * index is a multiple of 15 becomes a time-and-rain row.
 */
package com.zalrotra.common.weather.forecast.current

import android.view.View
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.forecast.current.RenderData
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.weather.forecast.current.BaseCard
import com.zalrotra.weather.forecast.current.BaseCardUtils
import android.content.Intent
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.base.TimezoneUtilities
import com.zalrotra.weatherinterface.minuteforecast.MinuteForecastActivity
import com.zalrotra.utilities.ApplicationUtilities
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The next hour's precipitation card: the rain every quarter of an hour from the minute forecast; a tap opens the minute forecast. */
class CardMinuteForecast(
    renderData: RenderData,
    view: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCard(renderData, view, prefs, remoteConfig, analytics, iabUtils, appConfig) {

    init {
        renderData.viewModel.loadMinuteForecast(renderData.locationIndex)
    }

    override fun render2() {
        if (renderData.activity.isFinishing) return
        showCardHeader(R.id.card_title)
        val view = view ?: return
        // The click handler is set on every render, replacing the previous one on the same view.
        view.setOnClickListener {
            val intent = Intent(renderData.activity, MinuteForecastActivity::class.java)
            // The location index is always passed, but the condition id only when a current
            // condition is found for that index.
            intent.putExtra("locationIndex", renderData.locationIndex)
            WeatherUtilities.getCurrentCondition(renderData.activity, prefs, renderData.locationIndex)?.let {
                intent.putExtra("conditionId", it.conditionId)
            }
            renderData.activity.startActivity(intent)
        }
        // in the place's zone and the user's time format, as the current conditions beside it
        val time = SimpleDateFormat(ApplicationUtilities.getTimeFormat(prefs), Locale.getDefault()).apply { timeZone = TimezoneUtilities.getTimeZone(renderData.location.timezone) }
        // The time format is built once per render, outside the callback, and reused for every
        // emitted list.
        renderData.viewModel.minuteForecast.observe(renderData.activity) { minutes ->
            val rainy = minutes.filter { it.precipitationRain.isNotEmpty() }
            // A minute counts as rainy when its precipitationRain text is non-empty; one such
            // minute is enough to list the quarters.
            BaseCardUtils.showRows(view, when {
                minutes.isEmpty() -> null
                // If indexes run 0 to 60, the rows fall on 0, 15, 30, 45 and 60, and a listed
                // minute without rain shows "-".
                rainy.isEmpty() -> listOf(view.resources.getString(R.string.minute_forecast_dry))
                else -> minutes.filter { it.index % 15 == 0 }.map { time.format(Date(it.timestampMillis)) + "  " + it.precipitationRain.ifEmpty { "-" } }
            }, renderData.theme.textColor, R.string.minute_forecast_unavailable)
        }
    }
}
