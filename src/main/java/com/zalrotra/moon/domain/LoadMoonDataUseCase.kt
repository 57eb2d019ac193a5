package com.zalrotra.moon.domain

import android.content.Context
import com.zalrotra.common.location.Locations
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
        /** The moon of today where location [locationIndex] is. */
        fun moonData(context: Context, locationIndex: Int): MoonData {
            val location = Locations.getInstance(context)[locationIndex]
            val now = CalendarUtilities.getCalendarForTimezone(location.timezone)
            val times = MoonTimes.computeMoonTimes(startOfDay(now).time, location.latitude, location.longitude)
            return MoonData(MoonPhaseExt(now).phase, times.rise, times.set)
        }

        /** Midnight of the calendar's day, in its zone. */
        fun startOfDay(calendar: Calendar): Calendar = (calendar.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
    }
}
