package app.callbacks

import android.view.View
import com.zalrotra.alerts.model.AlertData
import com.zalrotra.weather.forecast.current.BaseCardWeatherAlert

/**
 * Opens a weather alert on click, then gives the stored view a CardClickListener of type 0 that
 * opens the same alert on later clicks.
 */
class WeatherAlertClickListener(
    private val alert: BaseCardWeatherAlert,
    private val alertData: AlertData,
    private val view: View
) : View.OnClickListener {

    override fun onClick(v: View) {
        // This uses the clicked view's context; the listener swap below targets the stored view,
        // which may be a different view.
        BaseCardWeatherAlert.openAlert(alert, v.context, alertData)

        // reset the on click listener.
        view.setOnClickListener(
            CardClickListener(
                0,
                alert,
                alertData
            )
        )
    }
}
