package com.zalrotra.moon.domain

import android.content.Context
import com.zalrotra.common.location.Locations
import com.zalrotra.common.startOfDay
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.domain.base.UseCase
import com.zalrotra.sunmoon.MoonPhaseExt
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
        /**
         * The moon of today where location [locationIndex] is. On a day the moon doesn't rise (or
         * set) the next day's rise (or set) is given; none within two days is an error.
         */
        fun moonData(context: Context, locationIndex: Int): MoonData {
            val location = Locations.getInstance(context)[locationIndex]
            val now = CalendarUtilities.getCalendarForTimezone(location.timezone)
            val (rise, set) = BaseWeatherUtilities.moonTimesWithin(now.startOfDay(), 2, location.latitude, location.longitude)
            return MoonData(
                MoonPhaseExt(now).phase,
                rise ?: throw NoSuchElementException("no moon rise within two days"),
                set ?: throw NoSuchElementException("no moon set within two days"),
            )
        }
    }
}
