package com.zalrotra.moon.domain

import android.content.Context
import com.zalrotra.common.location.Locations
import com.zalrotra.common.startOfDay
import com.zalrotra.domain.base.UseCase
import com.zalrotra.sunmoon.MoonPhaseExt
import com.zalrotra.sunmoon.sm.MoonTimes
import com.zalrotra.utilities.CalendarUtilities
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers

/** Today's moon at the saved location of the given index: its phase, rise and set. */
class LoadMoonDataUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
) : UseCase<Int, MoonData>(Dispatchers.Default) {

    override suspend fun execute(parameters: Int): MoonData = moonData(context, parameters)

    companion object {
        /** The moon of today where location [locationIndex] is. */
        fun moonData(context: Context, locationIndex: Int): MoonData {
            val location = Locations.getInstance(context)[locationIndex]
            val now = CalendarUtilities.getCalendarForTimezone(location.timezone)
            val times = MoonTimes.computeMoonTimes(now.startOfDay().time, location.latitude, location.longitude)
            return MoonData(MoonPhaseExt(now).phase, times.rise, times.set)
        }
    }
}
