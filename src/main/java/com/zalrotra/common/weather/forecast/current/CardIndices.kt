/*
 * Lists outdoor activities with the hour that suits each. It takes the hourly conditions and finds
 * the entry for the current hour through WeatherUtilities.getCurrentHourIndex. The configured
 * ActivityType cards, all hours, and that entry's date and time then go to activityRows, whose
 * rows reach showRows.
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
import com.zalrotra.indices.domain.activityRows
import com.zalrotra.indices.model.ActivityType
import com.zalrotra.utilities.WeatherUtilities

/** The outdoor activities card: for each activity, the first hour left today whose weather suits it. */
class CardIndices(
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
        val view = view ?: return
        val hours = hourlyConditions.orEmpty()
        // getOrNull turns an index outside the list, including any index into an empty list, into
        // null, which leaves the card with null rows.
        val now = hours.getOrNull(WeatherUtilities.getCurrentHourIndex(renderData.activity, prefs, renderData.weatherData, renderData.locationIndex))
        BaseCardUtils.showRows(view, now?.let {
            // The hour passed is one less than the entry's localTime, so an entry at 14 hands
            // activityRows 13.
            activityRows(renderData.activity, appConfig.getCards().filterIsInstance<ActivityType>(), hours, it.localDate, it.localTime - 1)
        }, renderData.theme.textColor)
    }
}
