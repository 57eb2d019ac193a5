/*
 * Makes the radar card a shortcut. After the header, a tap on the card's view calls
 * onPageChanged(100) on the render data's fragmentEvents. Without a view, or while the activity
 * finishes, no header or handler is set.
 */
package com.zalrotra.common.weather.forecast.current

import android.view.View
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.forecast.current.BaseCard
import com.zalrotra.weather.forecast.current.RenderData

/** The radar card; a tap asks the host screen to open the radar (page action 100). */
class CardRadar(
    renderData: RenderData,
    view: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCard(renderData, view, prefs, remoteConfig, analytics, iabUtils, appConfig) {

    override fun render2() {
        if (renderData.activity.isFinishing || view == null) return
        showCardHeader(R.id.radarCardTitle)
        // With no fragmentEvents the tap does nothing, because of the safe call.
        view.setOnClickListener { renderData.fragmentEvents?.onPageChanged(100) }
    }
}
