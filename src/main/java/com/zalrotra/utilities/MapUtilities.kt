/*
 * Computes the haversine great-circle distance on a sphere of mean Earth radius, taking positions
 * in degrees.
 */
package com.zalrotra.utilities

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object MapUtilities {
    private const val EARTH_RADIUS_M = 6_371_000.0

    /** The great-circle distance between two positions, in metres. */
    @JvmStatic
    fun getDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        // asin(sqrt(a)) is half the central angle in radians. For example, one degree of latitude
        // apart gives about 111,195 m.
        return 2 * EARTH_RADIUS_M * asin(sqrt(a))
    }
}
