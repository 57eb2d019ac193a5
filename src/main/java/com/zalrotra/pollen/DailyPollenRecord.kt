package com.zalrotra.pollen

import java.util.Date

/**
 * The pollen of one day: [a] the date; [b]..[g] the levels (0..4) of alder, birch, grass, mugwort,
 * olive and ragweed; [h]..[m] their measured values.
 */
data class DailyPollenRecord(
    val a: Date,
    val b: Int, val c: Int, val d: Int, val e: Int, val f: Int, val g: Int,
    val h: Double, val i: Double, val j: Double, val k: Double, val l: Double, val m: Double
)
