package com.zalrotra.moon.domain

import android.content.Context
import com.zalrotra.common.location.Locations
import com.zalrotra.common.startOfDay
import com.zalrotra.domain.base.UseCase
import com.zalrotra.sunmoon.MoonPhaseExt
import com.zalrotra.sunmoon.sm.MoonTimes
import com.zalrotra.utilities.CalendarUtilities
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers

/** Today's moon at the saved location of the given index: its phase, rise and set. */
class LoadMoonDataUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
) : UseCase<Int, MoonData>(Dispatchers.Default) {

    override suspend fun execute(parameters: Int): MoonData = moonData(context, parameters)

    companion object {
        /**
         * The moon of today where location [locationIndex] is. On a day the moon doesn't rise (or
         * set) the next day's rise (or set) is given; none within two days is an error.
         */
        fun moonData(context: Context, locationIndex: Int): MoonData {
            val location = Locations.getInstance(context)[locationIndex]
            val now = CalendarUtilities.getCalendarForTimezone(location.timezone)
            val days = (0..1).map { day ->
                val midnight = now.startOfDay().apply { add(Calendar.DATE, day) }
                MoonTimes.computeMoonTimes(midnight.time, location.latitude, location.longitude)
            }
            return MoonData(MoonPhaseExt(now).phase, days.firstNotNullOf { it.rise }, days.firstNotNullOf { it.set })
        }
    }
}
