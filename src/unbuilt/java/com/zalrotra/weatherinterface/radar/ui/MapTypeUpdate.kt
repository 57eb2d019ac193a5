/*
 * Reads the saved map style preference off the main thread and applies the matching Google Maps
 * type, plus a dark style for codes 101 and 102.
 */
package com.zalrotra.weatherinterface.radar.ui

import com.google.android.gms.maps.GoogleMap
import com.zalrotra.weather.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateMapType(activity: AnimatedRadarActivity) {

    val mapType = withContext(Dispatchers.IO) {
        // A value that is not a number falls back to 1, the normal map.
        try {
            activity.viewModel.prefs.getString("key_radar_map_style", "1").toInt()
        } catch (e: NumberFormatException) {
            1
        }
    }

    when (mapType) {
        1 -> {
            activity.map.setMapType(GoogleMap.MAP_TYPE_NORMAL)
            activity.map.setMapStyle(null)
        }

        // Satellite, terrain and hybrid leave any style set earlier untouched.
        2 -> activity.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
        3 -> activity.map.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
        4 -> activity.map.setMapType(GoogleMap.MAP_TYPE_HYBRID)
        101, 102 -> {
            activity.map.setMapType(GoogleMap.MAP_TYPE_NORMAL)
            activity.map.setMapStyle(R.raw.map_style_dark)
        }

        else -> {
            activity.map.setMapType(GoogleMap.MAP_TYPE_NORMAL)
            activity.map.setMapStyle(null)
        }
    }
}
