/*
 * Maps pollen levels to color and name resource ids; both lookups share the same cut-offs, so a
 * level's color and its name always match.
 */
package com.zalrotra.pollen

import com.zalrotra.senseflipclockweather.R

/** Pollen levels 0 (none) to 4 (very high): their colour and their name. */
object PollenUtils {

    /**
     * Any level other than 0 to 3, such as 7 or -1, gets the very high color.
     */
    @JvmStatic
    fun getPollenColorByValue(level: Int): Int = when (level) {
        0 -> R.color.pollen_level_none
        1 -> R.color.pollen_level_low
        2 -> R.color.pollen_level_moderate
        3 -> R.color.pollen_level_high
        else -> R.color.pollen_level_very_high
    }

    @JvmStatic
    fun getPollenTypeDescription(level: Int): Int = when (level) {
        0 -> R.string.pollen_level_none
        1 -> R.string.pollen_level_low
        2 -> R.string.pollen_level_moderate
        3 -> R.string.pollen_level_high
        else -> R.string.pollen_level_very_high
    }
}
