/*
 * Builds the callback that runs once the map fragment is ready: it sets up the map, bounds the
 * zoom and restores the saved camera. It then draws the location and tropical cyclones and starts
 * four coroutines that follow preference changes, camera idling, map type and capabilities.
 */
package com.zalrotra.weatherinterface.radar.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.zalrotra.domain.base.launchAndRepeatWithViewLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest

/**
 * Each collector below gets its own launch, since collectLatest returns only when its flow
 * completes and would otherwise hold back the collectors after it.
 */
internal fun setupSetMapAction(activity: AnimatedRadarActivity) = object : (Fragment) -> Unit {
    override fun invoke(it: Fragment) {
        activity.map.initMap(false,false,false, true)

        // The bounds are set before moveCamera, so a saved zoom outside 5 to 9.9 is clamped when
        // the camera is restored.
        activity.map.googleMap?.setMaxZoomPreference(9.9f)
        activity.map.googleMap?.setMinZoomPreference(5f)

        // Restores the position and zoom that onCameraIdle last wrote to the view model, without
        // placing a marker.
        activity.map.moveCamera(
            latitude = activity.viewModel.latitudeFlow.value,
            longitude = activity.viewModel.longitudeFlow.value,
            zoom = activity.viewModel.zoomFlow.value,
            addMarker = false
        )

        // draw location
        activity.drawLocationMarker()

        // draw tropical cyclones
        activity.drawTropicalCyclones()


        (activity as AnimatedRadarActivity)
            .lifecycleScope.launchAndRepeatWithViewLifecycle(
                Lifecycle.State.RESUMED, Dispatchers.Main
            ) {
                // update animation speed, opacity and tile size when changed
                activity.viewModel.preferencesUpdated.collectLatest {
                    updateOpacityAndSpeed(activity)
                }
            }


        (activity as AnimatedRadarActivity)
            .lifecycleScope.launchAndRepeatWithViewLifecycle(
                Lifecycle.State.RESUMED, Dispatchers.Main
            ) {
                // store position and zoom when the camera stops moving
                activity.map.cameraIdleFlow.collectLatest { latLng ->
                    onCameraIdle(activity, latLng)
                }
            }


        (activity as AnimatedRadarActivity)
            .lifecycleScope.launchAndRepeatWithViewLifecycle(
                Lifecycle.State.RESUMED, Dispatchers.Main
            ) {
                // update style
                updateMapType(activity)
            }


        (activity as AnimatedRadarActivity)
            .lifecycleScope.launchAndRepeatWithViewLifecycle(
                Lifecycle.State.RESUMED, Dispatchers.Main
            ) {
                // rebuild the radar overlays when the capabilities are ready
                collectCapabilities(activity)
            }
    }
}
