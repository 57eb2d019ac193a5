/*
 * Fills the sun card's sunrise and sunset text views from the current condition, formatted with
 * the user's time format through ApplicationUtilities.formatTime.
 */
package com.zalrotra.common.weather.forecast.current

import android.view.View
import android.widget.TextView
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.forecast.current.BaseCard
import com.zalrotra.weather.forecast.current.RenderData

/** The sun card: today's sunrise and sunset; the page moves the sun along its orbit when in view. */
class CardSun(
    renderData: RenderData,
    view: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCard(renderData, view, prefs, remoteConfig, analytics, iabUtils, appConfig) {

    override fun render2() {
        // The !! on weatherData and view below rely on canRender having returned true for this
        // view and render data.
        if (renderData.activity.isFinishing || !canRender(view, renderData)) return
        showCardHeader(R.id.sunCardTitle)
        val current = renderData.weatherData!!.currentCondition
        // A missing sunrise or sunset leaves that text view as it was rather than clearing it; a
        // missing text view is skipped by the safe call.
        current.sunrise?.let { view!!.findViewById<TextView>(R.id.sunriseTextView)?.text = ApplicationUtilities.formatTime(prefs, it) }
        current.sunset?.let { view!!.findViewById<TextView>(R.id.sunsetTextView)?.text = ApplicationUtilities.formatTime(prefs, it) }
    }
}
