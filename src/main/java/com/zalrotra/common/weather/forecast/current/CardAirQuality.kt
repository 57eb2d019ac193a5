/*
 * Builds the air-quality card on top of BaseCardAirQuality, which does the drawing. Its only added
 * step runs at construction: it asks the view model to load air quality for this card's location.
 */
package com.zalrotra.common.weather.forecast.current

import android.view.View
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.forecast.current.RenderData
import com.zalrotra.weather.forecast.current.BaseCardAirQuality

/** The air-quality card; for paid users it has the location's air-quality forecast downloaded. */
class CardAirQuality(
    renderData: RenderData,
    view: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCardAirQuality(renderData, view, prefs, remoteConfig, analytics, iabUtils, appConfig) {
    init {
        // The load starts as soon as the card is built, before any render. With the widget flag
        // off, this class requests nothing.
        if (appConfig.isWidgetEnabled()) renderData.viewModel.loadAirQuality(renderData.location)
    }
}
