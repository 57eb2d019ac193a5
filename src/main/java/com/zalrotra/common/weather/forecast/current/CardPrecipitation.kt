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

/** The precipitation card. The app configuration switches it off (`disabledCardIds`), so the page never draws it; it shows its header. */
class CardPrecipitation(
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
    }
}
