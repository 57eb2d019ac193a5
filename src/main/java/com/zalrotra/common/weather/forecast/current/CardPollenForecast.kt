package com.zalrotra.common.weather.forecast.current

import android.view.View
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.forecast.current.RenderData
import com.zalrotra.weather.forecast.current.BaseCardPollenForecast

/** The pollen forecast card. */
class CardPollenForecast(
    renderData: RenderData,
    view: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCardPollenForecast(renderData, view, prefs, remoteConfig, analytics, iabUtils, appConfig)
