/*
 * Handles a tap on one entry of a location dialog. It shows the chosen location's full name, fills
 * a blank short name from the full name, hides the keyboard and passes the location to
 * setCurrentLocation. That method turns off device-location mode and stores the location as a
 * fixed one. It then starts a weather sync observed by SetCurrentLocationCallback, marks setup
 * done and opens the forecast screen.
 */
package com.zalrotra.weatherinterface

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import com.zalrotra.common.Utilities
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.utilities.LocationSettings

class LocationPickerListener(
    private val locations: Locations,
    private val setupActivity: LocationSetupActivity
) : DialogInterface.OnClickListener {

    /**
     * which is the index of the tapped dialog item and is used directly as an index into
     * locations, so the list must follow the dialog's item order.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        setupActivity.titleText!!.text = locations[which].fullLocationName
        if (locations[which].locationName != null) {
            val loc = locations[which].locationName
            // fall back to the full name when the short name is blank
            if (loc.trim { it <= ' ' } == "") {
                locations[which].locationName = locations[which].fullLocationName
            }
        }

        setupActivity.prefs.putBoolean("useMyLocation", false)
        try {
            // A failure to get the input service or the window token is only printed, so the
            // selection still goes on.
            val imm = setupActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(setupActivity.locationInput!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setCurrentLocation(locations[which])
    }

    private fun setCurrentLocation(location: MyManualLocation) {
        setupActivity.contentLayout!!.visibility = View.GONE
        // Any exception here is printed and skips every later step, including the forecast launch
        // and the widget result.
        try {
            Utilities.writeLogAsync(setupActivity, "LocationSetupActivity.setCurrentLocation ***")
            setupActivity.prefs.putBoolean("useMyLocation", false)

            val myLocation = setupActivity.myLocation
            myLocation.setMyLocationEnabled("LocationSetupActivity", false)

            Utilities.writeLogAsync(setupActivity, "Calling processFixedLocation...")
            // This is the shared Locations instance, not the constructor's list; it is what gets
            // saved and whose first entry is logged.
            val locations = Locations.getInstance(setupActivity.context)

            if (myLocation.processFixedLocation(location)) {
                setupActivity.manualLocationsXml.saveLocations(locations, false)
            }

            if (locations.count() > 0) {
                Utilities.writeLogAsync(setupActivity, "Requesting weather data, ${locations[0].locationSearchId}")
            } else {
                Utilities.writeLogAsync(setupActivity, "no locations found...")
            }

            // initiate the observer
            setupActivity.viewModel!!.weatherDataResult.observe(
                setupActivity,
                Observer(SetCurrentLocationCallback(setupActivity))
            )
            // get weather for this location
            setupActivity.viewModel!!.syncWeatherData(0, "LocationSetupActivity.setCurrentLocation", true)

            // everything went fine
            setupActivity.prefs.putBoolean("locationInitialized", true)
            LocationSettings.applyRegionalUnits(setupActivity, setupActivity.prefs)

            // The forecast screen opens only after the sync request and the locationInitialized
            // flag, and before returnWidgetResult.
            setupActivity.startActivity(Intent(setupActivity.baseContext, WeatherForecastActivity::class.java))
            setupActivity.returnWidgetResult()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
