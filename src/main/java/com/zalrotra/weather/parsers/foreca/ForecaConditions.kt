package com.zalrotra.weather.parsers.foreca

/**
 * The app's condition ids for Foreca symbols: "d" or "n", then cloudiness (0 clear to 4 overcast),
 * precipitation (0 none, 1 light, 2 moderate, 3 heavy, 4 thunder) and its kind (0 rain, 1 sleet,
 * 2 snow); "d600" is fog.
 */
object ForecaConditions {

    @JvmStatic
    fun getConditionId(symbol: String): Int {
        if (symbol.length != 4) return 0
        val digits = symbol.substring(1)
        if (digits == "600") return 36
        val clouds = digits[0].digitToIntOrNull() ?: return 0
        val precipitation = digits[1].digitToIntOrNull() ?: return 0
        val kind = digits[2].digitToIntOrNull() ?: return 0
        return when (precipitation) {
            0 -> when (clouds) { 0 -> 3; 1 -> 4; 2 -> 6; 3 -> 2; else -> 7 }
            4 -> if (clouds <= 2) 16 else 18
            else -> when (kind) {
                1 -> 32
                2 -> 23 + precipitation
                else -> 10 + precipitation
            }
        }
    }
}
