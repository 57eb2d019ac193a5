package com.zalrotra.hurricanes.model

/** An active tropical storm: its name and the position of its centre. */
class TropicalCyclone(val stormName: String, val locationLat: Double, val locationLon: Double)
