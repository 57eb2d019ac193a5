package helpers

import android.view.View
import com.zalrotra.weatherinterface.WeatherForecastActivity

/** Kind 0: the premium banner's button opens the offer; 1 (location name) and 2 (its icon) open the locations. */
class ActivityClickListener(private val activity: WeatherForecastActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.openPremium("banner")
            1, 2 -> activity.openManageLocations()
        }
    }
}
