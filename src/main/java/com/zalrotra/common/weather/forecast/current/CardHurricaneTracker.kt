/*
 * Shows the active storms, nearest first. Construction asks the view model to load hurricanes, and
 * each render subscribes to its hurricanes LiveData. Every emitted storm list is turned into
 * distances from the page's location, and the sorted rows go to showRows with the no-storms text
 * as the fallback.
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
import com.zalrotra.utilities.MapUtilities
import kotlin.math.roundToInt

/** The hurricane tracker card: the active storms, each with its distance from the location. */
class CardHurricaneTracker(
    renderData: RenderData,
    view: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCard(renderData, view, prefs, remoteConfig, analytics, iabUtils, appConfig) {

    init {
        renderData.viewModel.loadHurricanes()
    }

    override fun render2() {
        if (renderData.activity.isFinishing) return
        showCardHeader(R.id.card_title)
        val view = view ?: return
        val location = renderData.location
        // Dropping the activity's earlier observers first keeps repeated renders from stacking
        // callbacks that would each redraw the rows.
        renderData.viewModel.hurricanes.removeObservers(renderData.activity)
        renderData.viewModel.hurricanes.observe(renderData.activity) { storms ->
            val distances = storms.map { it.stormName to (MapUtilities.getDistance(location.latitude, location.longitude, it.locationLat, it.locationLon) / 1000).roundToInt() }
            // Each distance is getDistance divided by 1000 and rounded, for example 12 600 gives
            // 13. Rows are sorted by that rounded number, so storms that round to the same value
            // keep their list order.
            BaseCardUtils.showRows(view, distances.sortedBy { it.second }.map { (name, km) -> view.resources.getString(R.string.storm_distance, name, km) },
                renderData.theme.textColor, R.string.no_storms)
        }
    }
}
