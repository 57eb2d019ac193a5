package app.callbacks

import android.view.View
import com.zalrotra.alerts.model.AlertData
import com.zalrotra.weather.forecast.current.BaseCardPollenForecast
import com.zalrotra.weather.forecast.current.BaseCardWeatherAlert
import com.zalrotra.weather.forecast.current.BaseNewsFeedCardAdapter
import com.zalrotra.widgets.TooltipLayout

/**
 * First and second are cast per type: 0 takes a BaseCardWeatherAlert and AlertData, 1 a
 * BaseCardPollenForecast and TooltipLayout, others a BaseNewsFeedCardAdapter and its item holder.
 */
class CardClickListener(
    private val type: Int,
    private val first: Any,
    private val second: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> run {
                // Type 0 needs a non-null v, since the context is taken from it.
                BaseCardWeatherAlert.openAlert(
                    first as BaseCardWeatherAlert,
                    (v as View).context,
                    second as AlertData
                )
            }

            1 -> run {
                val prefs = (first as BaseCardPollenForecast).prefs
                prefs.putBoolean(
                    (first as BaseCardPollenForecast).tabPrefKey,
                    false
                )
                (second as TooltipLayout).visibility = View.GONE
            }

            else -> run {
                with((first as BaseNewsFeedCardAdapter)) {
                    val holder =
                        second as BaseNewsFeedCardAdapter.AdapterViewHolder.ItemViewHolder
                    getItem(holder.absoluteAdapterPosition)
                    throw NullPointerException()
                }
            }
        }
    }
}
