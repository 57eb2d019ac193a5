package com.zalrotra.weatherinterface.map

/** A position on the map, in degrees. */
data class LatLng(val latitude: Double, val longitude: Double)
