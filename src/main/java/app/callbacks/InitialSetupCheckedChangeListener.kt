/*
 * Passes the first-run setup switches' new state to the setup fragment's view model: kind 0 sets
 * the forecast notification, any other kind the weather alerts.
 */
package app.callbacks

import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import com.zalrotra.setup.initialsetup.InitialSetupFragment

/** The first-run setup's switches: `kind` 0 the forecast notification, 1 the weather alerts. */
class InitialSetupCheckedChangeListener(val fragment: Fragment, val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // The cast throws ClassCastException if the listener was given any fragment that is not an
        // InitialSetupFragment.
        val viewModel = (fragment as InitialSetupFragment).viewModel
        if (kind == 0) viewModel.updateForecastNotificationStatus(isChecked) else viewModel.updateWeatherAlertsStatus(isChecked)
    }
}
