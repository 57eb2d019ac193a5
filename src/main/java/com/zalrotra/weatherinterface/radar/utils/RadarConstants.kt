package com.zalrotra.weatherinterface.radar.utils

import com.zalrotra.utilities.Prefs

object RadarConstants {
    /** Tile size in pixels, from the radar settings (256 or 512). */
    fun getTileSize(prefs: Prefs): Int = prefs.getString("key_radar_tile_size", "256").toIntOrNull() ?: 256

    /** The radar layer shown: 2 precipitation (default), 22 worldwide precipitation. */
    fun getRadarType(prefs: Prefs): Int = prefs.getString("key_radar_type", "2").toIntOrNull() ?: 2
}
