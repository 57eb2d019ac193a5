/*
 * Copies the idle camera's target and zoom into the view model, persists the zoom, and replays the
 * radar when the play button is showing.
 */
package com.zalrotra.weatherinterface.radar.ui

import android.view.View
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun onCameraIdle(activity: AnimatedRadarActivity, latLng: LatLng) {
    Timber.d("RADAR_MAP camera idle")

    activity.viewModel.latitudeFlow.value = latLng.latitude
    activity.viewModel.longitudeFlow.value = latLng.longitude
    // Skipped when there is no map or camera position; toInt truncates, so a zoom of 7.8 is stored
    // as 7.
    activity.map.googleMap?.cameraPosition?.zoom?.let {
        activity.viewModel.zoomFlow.value = it
        // the zoom the next opening starts from
        activity.viewModel.prefs.putInt(it.toInt(), "radar_user_zoom")
    }

    if (activity.binding.controlPanel.btnPlay.visibility == View.VISIBLE) {
        // show all frames again and restart the animation
        delay(800)
        activity.viewModel.framesFlow.value.forEach { overlay ->
            overlay.setVisible(true)
        }
        activity.binding.controlPanel.btnPlay.performClick()
    }
}
