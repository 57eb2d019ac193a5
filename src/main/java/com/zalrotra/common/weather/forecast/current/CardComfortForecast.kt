/*
 * Renders the comfort card as plain text rows. After the header, it reads the current condition
 * from the render data and combines temperature, humidity and dew point through
 * ComfortUtils.buildComfort. The resulting lines go to BaseCardUtils.showRows in the theme's text
 * colour. When the current condition is missing, or its humidity is not a number, showRows gets
 * null instead of a list.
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
import com.zalrotra.comfort.ComfortUtils
import com.zalrotra.utilities.WeatherUtilities

/** The comfort card: the current humidity, dew point and feels-like temperature. */
class CardComfortForecast(
    renderData: RenderData,
    view: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCard(renderData, view, prefs, remoteConfig, analytics, iabUtils, appConfig) {

    override fun render2() {
        if (renderData.activity.isFinishing) return
        showCardHeader(R.id.card_title)
        // The header call above has already run, so a card without a view still shows its title.
        val view = view ?: return
        val current = renderData.weatherData?.currentCondition
        // Humidity arrives as text; a value that does not parse as a number gives null, which
        // sends null rows below.
        val humidity = current?.humidity?.toFloatOrNull()
        val isCelsius = renderData.viewModel.settings.isCelsius
        BaseCardUtils.showRows(view, if (current == null || humidity == null) null else {
            // The dew point is parsed the same way, and buildComfort receives null when it is
            // absent or does not parse.
            val comfort = ComfortUtils.buildComfort(current.tempCelsius, humidity, current.dewPointCelsius?.toFloatOrNull(), isCelsius)
            // Falls back to the actual temperature when the feels-like text is absent or does not
            // parse.
            val feelsLike = current.feelsLikeCelsius?.toFloatOrNull() ?: current.tempCelsius
            // listOfNotNull drops the dew-point row when the comfort result has no dew point, so
            // the card shows two or three rows.
            listOfNotNull(
                view.resources.getString(R.string.comfort_humidity, comfort.humidity.toInt().toString()),
                comfort.dewPoint?.let { view.resources.getString(R.string.fc_dew_point_param, WeatherUtilities.formatTemp(it.toInt(), isCelsius)) },
                view.resources.getString(R.string.comfort_feels_like, WeatherUtilities.formatTempWithUnit(feelsLike, isCelsius, true))
            )
        }, renderData.theme.textColor)
    }
}
