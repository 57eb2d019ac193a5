package app.callbacks

import android.view.View
import com.zalrotra.common.weather.forecast.WeatherBackgroundTheme
import com.zalrotra.skinning.weatherbackgrounds.WeatherBackgroundAdapter

/**
 * One listener class serves many click sites. actionType picks the branch, and target and payload
 * must have the exact types that branch casts to, or the click throws ClassCastException. Only the
 * branch that the built code constructs is here (9: a weather background of the backgrounds grid);
 * any other actionType does nothing.
 */
class DispatchingClickListener(
    val actionType: Int,
    val target: Any,
    val payload: Any?
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionType) {

            9 -> {
                val adapter = target as WeatherBackgroundAdapter
                val theme = payload as WeatherBackgroundTheme
                adapter.onItemClickListener.onItemClick(theme)
            }
        }
    }

}
