/*
 * Maps MET Norway symbol codes to the app's condition ids. It drops the "_day" or "_night" style
 * suffix, then tests keywords in a fixed order, so precipitation kinds win over sky states.
 */
package com.zalrotra.weather.parsers.metno

/** The app's condition ids for MET Norway's symbol codes ("lightrainshowers_day", "fog", ...). */
object MetNoWeatherConditionsV2 {

    @JvmStatic
    fun getConditionId(symbolCode: String?): Int {
        // A null code gives 0. "lightrainshowers_day" becomes "lightrainshowers".
        val code = symbolCode?.substringBefore('_') ?: return 0
        return when {
            code.isEmpty() -> 0
            // Thunder is tested first, so a code such as "rainshowersandthunder" gives 18 rather
            // than a rain id.
            code.contains("thunder") -> 18
            code == "fog" -> 36
            // Sleet is tested before snow and rain, so a code that names sleet always gives 32.
            code.contains("sleet") -> 32
            // Snow codes are told apart only by their light or heavy prefix: "heavysnowshowers"
            // gives 26.
            code.contains("snow") -> if (code.startsWith("light")) 24 else if (code.startsWith("heavy")) 26 else 25
            // Showers are tested first, so "lightrainshowers" gives 10, not 11. Plain "rain" gives
            // 12.
            code.contains("rain") -> if (code.contains("showers")) 10 else if (code.startsWith("light")) 11 else if (code.startsWith("heavy")) 13 else 12
            code == "clearsky" -> 3
            code == "fair" -> 4
            code == "partlycloudy" -> 6
            code == "cloudy" -> 7
            else -> 0
        }
    }
}
