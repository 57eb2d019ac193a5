package app.callbacks

import android.view.View
import com.zalrotra.weatherinterface.minuteforecast.MinuteForecastActivity

/**
 * Handles clicks on the minute forecast screen. Type 0 closes the activity. Any other type toggles
 * the view model, stopping it while the activity reports running and starting it otherwise.
 */
class MinuteForecastClickListener(
    private val activity: MinuteForecastActivity,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                activity.finish()
            }
            else -> {
                if (activity.isRunning) {
                    activity.viewModel.stop()
                } else {
                    activity.viewModel.start()
                }
            }
        }
    }
}
