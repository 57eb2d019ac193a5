/*
 * Turns a provider's kilometre text into a Visibility in the chosen unit.
 */
package com.zalrotra.visibility

import com.zalrotra.weather.base.WeatherUnits

object VisibilityUtils {

    /** visibilityKm is the provider's text in kilometres. */
    fun buildVisibility(show: Boolean, unit: WeatherUnits.VisibilityUnit, visibilityKm: String?): Visibility {
        // A comma decimal counts as a point, so "10,5" gives 10.5 km, shown as about 6.52 when the
        // unit is miles.
        val km = if (show) visibilityKm?.replace(",", ".")?.toFloatOrNull() else null
        return Visibility(km?.let { if (unit == WeatherUnits.VisibilityUnit.mi) it * 0.621371f else it }, unit)
    }
}
