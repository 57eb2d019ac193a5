package com.zalrotra.weather

import android.content.Context
import com.zalrotra.senseflipclockweather.R

/** The names of the app's condition ids. */
object WeatherConditions {

    /** The name of a condition; sunny (3) reads "Clear" at night; an unknown id gives "". */
    @JvmStatic
    fun getConditionDescription(context: Context, conditionId: Int, isNight: Boolean): String {
        if (isNight && conditionId == 3) return context.getString(R.string.condition_clear_night)
        val names = context.resources.getStringArray(R.array.weather_condition_names)
        return names.getOrNull(conditionId) ?: ""
    }
}
