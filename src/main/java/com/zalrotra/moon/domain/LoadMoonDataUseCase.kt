package com.zalrotra.moon.domain

import android.content.Context
import com.zalrotra.common.location.Locations
import com.zalrotra.common.copy
import com.zalrotra.common.startOfDay
import com.zalrotra.domain.base.UseCase
import com.zalrotra.sunmoon.MoonPhaseExt
import com.zalrotra.sunmoon.sm.MoonTimes
import com.zalrotra.utilities.CalendarUtilities
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import java.util.Date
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
            // MoonTimes searches the device's day around the date it is given, so the device days
            // around the place's next three midnights are searched, and the times kept are those
            // within the place's two days.
            val start = now.startOfDay()
            val end = start.copy().apply { add(Calendar.DATE, 2) }
            val days = (0..2).map { day ->
                val midnight = start.copy().apply { add(Calendar.DATE, day) }
                MoonTimes.computeMoonTimes(midnight.time, location.latitude, location.longitude)
            }
            fun first(times: List<Date?>) = times.filterNotNull().filter { it >= start.time && it < end.time }.minOf { it }
            return MoonData(MoonPhaseExt(now).phase, first(days.map { it.rise }), first(days.map { it.set }))
        }
    }
}
