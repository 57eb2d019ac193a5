package app.callbacks

import android.content.Intent
import android.view.View
import com.zalrotra.alerts.model.AlertData
import com.zalrotra.weather.forecast.current.BaseCard
import com.zalrotra.weather.forecast.current.BaseCardPollenForecast
import com.zalrotra.weather.forecast.current.BaseCardWeatherAlert
import com.zalrotra.weather.forecast.current.BaseNewsFeedCardAdapter
import com.zalrotra.weather.forecast.current.RenderData
import com.zalrotra.weatherinterface.About
import com.zalrotra.widgets.TooltipLayout

/**
 * First and second are cast per type: 0 takes a BaseCardWeatherAlert and AlertData, 1 a
 * BaseCardPollenForecast and TooltipLayout, 3 a card whose premium offer was tapped, 4 the render data of
 * the card about the app, others a BaseNewsFeedCardAdapter and its item holder.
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

            // the host screen opens the premium offer
            3 -> (first as BaseCard).renderData.fragmentEvents?.onTitleChanged("card")

            4 -> run {
                val activity = (first as RenderData).activity
                activity.startActivity(Intent(activity, About::class.java))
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
