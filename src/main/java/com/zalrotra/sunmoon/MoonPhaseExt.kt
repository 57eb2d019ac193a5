package com.zalrotra.sunmoon

import java.util.Calendar
import kotlin.math.PI
import kotlin.math.cos

/**
 * The moon at a moment: its age in days since the last new moon, and the lit part of its disc in
 * percent, negative while it wanes.
 */
class MoonPhaseExt(calendar: Calendar) {

    val moonAge: Double
    val illumination: Double
    val phase: Int

    init {
        val days = (calendar.timeInMillis - NEW_MOON_2000_MILLIS) / 86_400_000.0
        moonAge = ((days % SYNODIC_MONTH) + SYNODIC_MONTH) % SYNODIC_MONTH
        val lit = (1 - cos(2 * PI * moonAge / SYNODIC_MONTH)) / 2 * 100
        illumination = if (moonAge > SYNODIC_MONTH / 2) -lit else lit
        // eight phases, each centred on its point of the cycle
        phase = ((moonAge / SYNODIC_MONTH * 8 + 0.5).toInt()) % 8
    }

    companion object {
        const val SYNODIC_MONTH = 29.530588853

        /** The new moon of 2000-01-06 18:14 UTC. */
        const val NEW_MOON_2000_MILLIS = 947_182_440_000L
    }
}
