/*
 * Reloads opacity, tile size and animation speed from preferences into the view model flows.
 */
package com.zalrotra.weatherinterface.radar.ui

import com.zalrotra.weatherinterface.radar.utils.RadarConstants

internal suspend fun updateOpacityAndSpeed(activity: AnimatedRadarActivity) {
    // The opacity percent becomes a transparency fraction: 70 gives 0.3, and the default 100 gives
    // 0.
    activity.viewModel.opacityFlow.value =
        (100 - activity.prefs.getInt(
            100,
            "key_radar_opacity"
        )) / 100f

    activity.viewModel.tileSizeFlow.value = RadarConstants.getTileSize(activity.prefs)

    activity.viewModel.animationSpeedFlow.value =
        activity.prefs.getInt(
            50,
            "radar_animation_speed"
        )
}
