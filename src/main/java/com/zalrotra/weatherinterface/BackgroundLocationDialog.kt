package com.zalrotra.weatherinterface

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.zalrotra.senseflipclockweather.R

/**
 * Explains why "my location" needs the location while the app is in the background, and asks for
 * it through [listener]'s permission request.
 */
class BackgroundLocationDialog(activity: WeatherForecastActivity) : Dialog(activity) {

    var listener: WeatherForecastActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_background_location)
        findViewById<TextView>(R.id.dialogText).setText(R.string.background_location_explanation)
        findViewById<Button>(R.id.btnAllow).setOnClickListener {
            listener?.permissionLauncher?.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            dismiss()
        }
        findViewById<Button>(R.id.btnLater).setOnClickListener { dismiss() }
    }
}
