package com.zalrotra.weatherinterface.mylocation

import android.Manifest
import android.os.Bundle
import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.callbacks.CallbackAdapter
import com.zalrotra.ActivityBase
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.location.MyLocation
import com.zalrotra.receivers.LocationUpdateUtilities
import com.zalrotra.weatherinterface.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Turns on "use my location": asks for the location permission and, once it is granted, makes the
 * device position location 0 and schedules its updates. Returns RESULT_OK with the launching intent.
 */
@AndroidEntryPoint(ActivityBase::class)
class MyLocationActivity : Hilt_MyLocationActivity() {

    @Inject
    lateinit var gaHelper: GaHelper

    @Inject
    lateinit var myLocation: MyLocation

    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), CallbackAdapter(this, 9))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_location)
        setSupportActionBar(toolbar)
        setDisplayHomeAsUp(true)
        toolbar.setNavigationOnClickListener { finish() }
        setToolbarTitle(getString(R.string.use_my_location))
        setResult(RESULT_OK, intent)
        findViewById<Button>(R.id.btn_use_my_location).setOnClickListener {
            permissionLauncher.launch(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            )
        }
    }

    /** The device position becomes location 0, kept up to date by the location worker. */
    fun onLocationPermissionGranted() {
        myLocation.setMyLocationEnabled("MyLocationActivity", true)
        LocationUpdateUtilities.scheduleLocationUpdates(this, rcHelper, prefs)
        finish()
    }
}
