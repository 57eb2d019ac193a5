package com.zalrotra.common.weather.forecast.current

import android.view.View
import android.widget.TextView
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.forecast.current.BaseCard
import com.zalrotra.weather.forecast.current.RenderData
import kotlin.math.roundToInt

/** The moon card: the moon's phase and illumination; the page moves the moon along its orbit. */
class CardMoon(
    renderData: RenderData,
    view: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCard(renderData, view, prefs, remoteConfig, analytics, iabUtils, appConfig) {

    /** The moon's age as a fraction of the synodic month: 0 new, 0.5 full. */
    val moonPhase: Double
        get() {
            val days = (getLocalCalendar(renderData.locationIndex).timeInMillis - KNOWN_NEW_MOON_MILLIS) / 86_400_000.0
            return ((days % SYNODIC_MONTH_DAYS) + SYNODIC_MONTH_DAYS) % SYNODIC_MONTH_DAYS / SYNODIC_MONTH_DAYS
        }

    override fun render2() {
        if (renderData.activity.isFinishing || view == null) return
        showCardHeader(R.id.moonCardTitle)
        val illumination = ((1 - Math.cos(2 * Math.PI * moonPhase)) / 2 * 100).roundToInt()
        view.findViewById<TextView>(R.id.moonPhaseTextView)?.text =
            renderData.resources.getString(R.string.moon_illumination, illumination)
    }

    companion object {
        private const val SYNODIC_MONTH_DAYS = 29.530588853
        /** The new moon of 6 January 2000, 18:14 UTC. */
        private const val KNOWN_NEW_MOON_MILLIS = 947_182_440_000L
    }
}
