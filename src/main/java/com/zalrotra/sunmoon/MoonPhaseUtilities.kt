package com.zalrotra.sunmoon

import android.content.Context
import com.zalrotra.senseflipclockweather.R

object MoonPhaseUtilities {

    private val icons = intArrayOf(
        R.drawable.moon_phase_0, R.drawable.moon_phase_1, R.drawable.moon_phase_2, R.drawable.moon_phase_3,
        R.drawable.moon_phase_4, R.drawable.moon_phase_5, R.drawable.moon_phase_6, R.drawable.moon_phase_7
    )

    /** The same as [getMoonIcon]. */
    @JvmStatic fun getMoonPhaseResource(defaultIcon: Int, phase: Int, latitude: Double) = getMoonIcon(defaultIcon, phase, latitude)

    /**
     * The picture of [phase]; south of the equator the moon is seen the other way round, so the
     * waxing and waning pictures swap. An unknown phase gives [defaultIcon].
     */
    @JvmStatic
    fun getMoonIcon(defaultIcon: Int, phase: Int, latitude: Double): Int {
        if (phase !in 0..7) return defaultIcon
        return icons[if (latitude < 0) (8 - phase) % 8 else phase]
    }

    /** The name of [phase] ("New moon" ... "Waning crescent"); "" when unknown. */
    @JvmStatic
    fun getMoonPhaseName(context: Context, phase: Int): String =
        context.resources.getStringArray(R.array.moon_phase_names).getOrNull(phase) ?: ""
}
