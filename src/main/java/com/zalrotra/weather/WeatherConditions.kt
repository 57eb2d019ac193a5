package com.zalrotra.weather

import android.content.Context
import com.zalrotra.senseflipclockweather.R

/** The names of the app's condition ids. */
object WeatherConditions {

    /**
     * The condition id of a forecast text such as "Chance Rain Showers" or "Mostly Sunny" (the
     * words of the US National Weather Service); 0 when no word is known.
     */
    @JvmStatic
    fun conditionIdFor(text: String?): Int {
        val t = text?.lowercase() ?: return 0
        val chance = t.contains("chance") || t.contains("slight")
        return when {
            t.contains("thunder") -> if (chance) 16 else 18
            t.contains("freezing") || t.contains("ice") -> 28
            t.contains("sleet") -> 32
            t.contains("flurr") -> 39
            t.contains("snow") || t.contains("blizzard") -> if (chance) 23 else if (t.contains("heavy")) 26 else if (t.contains("light")) 24 else 25
            t.contains("drizzle") -> 11
            t.contains("shower") -> 10
            t.contains("rain") -> if (chance) 10 else if (t.contains("heavy")) 13 else if (t.contains("light")) 11 else 12
            t.contains("fog") -> 36
            t.contains("haze") || t.contains("mist") -> 34
            t.contains("smoke") -> 37
            t.contains("dust") || t.contains("sand") -> 35
            t.contains("mostly cloudy") -> 2
            t.contains("partly") || t.contains("mostly sunny") || t.contains("mostly clear") -> 4
            t.contains("cloudy") || t.contains("overcast") -> 7
            t.contains("sunny") -> 3
            t.contains("clear") || t.contains("fair") -> 1
            else -> 0
        }
    }

    /** The name of a condition; sunny (3) reads "Clear" at night; an unknown id gives "". */
    @JvmStatic
    fun getConditionDescription(context: Context, conditionId: Int, isNight: Boolean): String {
        if (isNight && conditionId == 3) return context.getString(R.string.condition_clear_night)
        val names = context.resources.getStringArray(R.array.weather_condition_names)
        return names.getOrNull(conditionId) ?: ""
    }

    /** The same name as [getConditionDescription], under the callers' other names. */
    @JvmStatic fun getWeatherCondition(context: Context, conditionId: Int, isNight: Boolean) = getConditionDescription(context, conditionId, isNight)
    @JvmStatic fun getConditionText(context: Context, conditionId: Int, isNight: Boolean) = getConditionDescription(context, conditionId, isNight)
    @JvmStatic fun getDescription(context: Context, conditionId: Int, isNight: Boolean) = getConditionDescription(context, conditionId, isNight)

    /**
     * The kind of weather of a condition id, so that alerts for one kind are not repeated: 1 clear,
     * 2 clouds, 3 rain, 4 storms, 5 snow, 6 ice, 7 fog, haze or dust, 8 wind; 0 for an unknown id.
     */
    @JvmStatic
    fun getConditionGroup(conditionId: Int): Int = when (conditionId) {
        1, 3 -> 1
        in 2..9 -> 2
        in 10..15, 42, 56 -> 3
        in 16..22, 43, 44, 45 -> 4
        in 23..27, 39 -> 5
        in 28..33, 46 -> 6
        in 34..38, 40, 54 -> 7
        48, 53 -> 8
        else -> 0
    }
}
