/*
 * Rebuilds the radar frame overlays each time non-null capabilities arrive: it removes the old
 * overlays, adds up to eight new ones with only the first showing, and clicks play to start
 * animating.
 */
package com.zalrotra.weatherinterface.radar.ui

import android.view.View
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import timber.log.Timber

internal suspend fun collectCapabilities(activity: AnimatedRadarActivity) {
    activity.viewModel.capabilitiesFlow
        .filterNotNull()
        .collectLatest { capabilities ->
            Timber.d("RADAR_MAP capabilities ready")

            activity.binding.progressBar.visibility = View.GONE

            // clear previous overlays
            activity.viewModel.framesFlow.value.forEach { overlay ->
                overlay.remove()
            }
            // Reset after removal so framesFlow never holds overlays that are already off the map.
            activity.viewModel.framesFlow.value = mutableListOf()

            // create overlays
            capabilities.utcTimes.take(8)
                .forEachIndexed { i, timeFrame ->
                    val overlay = activity.map.addTileOverlay(
                        activity.viewModel.tileSizeFlow.value,
                        timeFrame, i, activity.viewModel
                    )

                    // Transparency 1f hides every frame but the first, which takes the user's
                    // opacity from opacityFlow.
                    if (i != 0) {
                        overlay?.setTransparency(1f)
                    } else {
                        overlay?.setTransparency(activity.viewModel.opacityFlow.value)
                    }


                    // A null overlay is skipped, so framesFlow may hold fewer than eight entries
                    // and list positions can differ from i. The list is copied and the copy
                    // extended, so the list already held in framesFlow is never mutated.
                    overlay?.let {
                        activity.viewModel.framesFlow.value =
                            activity.viewModel.framesFlow.value.toMutableList().apply {
                                add(it)
                            }
                    }
                }

            // start animation again
            activity.binding.controlPanel.btnPlay.performClick()
        }
}
