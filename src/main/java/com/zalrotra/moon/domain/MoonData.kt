package com.zalrotra.moon.domain

import java.util.Date

/** Today's moon where the location is: its phase (0 new ... 4 full ... 7 waning crescent), next rise and next set from midnight. */
data class MoonData(val phase: Int, val moonrise: Date, val moonset: Date)

/** One day of the moon list: the day and its phase. */
data class MoonPhase(val date: Date, val phase: Int)
