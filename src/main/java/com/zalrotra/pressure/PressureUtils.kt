/*
 * Picks one raw pressure string, converts it to the selected unit and wraps it in a Pressure.
 */
package com.zalrotra.pressure

import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.base.WeatherUnits

/**
 * Builds a [Pressure] in the selected unit from one of two raw values.
 */
object PressureUtils {

    fun buildPressure(
        isMet: Boolean,
        use24HrPressure: Boolean,
        pressure: String?,
        pressure24h: String?,
        selectedUnit: WeatherUnits.PressureUnit,
    ): Pressure {
        // With use24HrPressure false the value is null regardless of isMet. Otherwise isMet reads
        // pressure and not isMet reads pressure24h, and unparsable text gives null.
        val rawValue = when {
            !use24HrPressure              -> null
            isMet && pressure != null     -> pressure.toFloatOrNull()
            !isMet && pressure24h != null -> pressure24h.toFloatOrNull()
            else                          -> null
        }
        val value = rawValue?.let { WeatherUtilities.convertPressure(it, selectedUnit) }
        return Pressure(value, selectedUnit)
    }
}
