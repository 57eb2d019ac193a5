package callbacks

import android.app.AlertDialog
import android.widget.Toast
import com.zalrotra.common.location.Locations
import com.zalrotra.weatherinterface.LocationPickerListener
import com.zalrotra.weatherinterface.LocationSetupActivity
import com.zalrotra.weatherinterface.R

/**
 * Kind 2: shows the places a location search found, one row each; picking a row hands it to
 * [LocationPickerListener]. No places (or a failed search) leaves the search screen as it is.
 */
class LocationResultTask(
    private val kind: Int,
    private val locations: Locations?,
    private val activity: LocationSetupActivity
) : Runnable {

    override fun run() {
        if (kind != 2 || activity.isFinishing) return
        if (locations == null || locations.count() == 0) {
            Toast.makeText(activity, R.string.no_locations_found, Toast.LENGTH_SHORT).show()
            return
        }
        val names = Array(locations.count()) { locations[it].fullLocationName }
        activity.alertDialog = AlertDialog.Builder(activity)
            .setTitle(R.string.select_a_location)
            .setItems(names, LocationPickerListener(locations, activity))
            .show()
    }
}
