package com.zalrotra.weather.base

import android.content.Context
import com.zalrotra.utilities.WeatherUtilities

/** Reads the stored unit values; an unknown value gives the metric unit. */
object WeatherUnitUtilities {

    fun toPressureUnit(value: String) =
        WeatherUnits.PressureUnit.values().firstOrNull { it.name == value } ?: WeatherUnits.PressureUnit.mbar

    fun toVisibilityUnit(value: String) =
        WeatherUnits.VisibilityUnit.values().firstOrNull { it.name == value } ?: WeatherUnits.VisibilityUnit.km

    fun toWindSpeedUnit(value: String) =
        WeatherUnits.WindSpeedUnit.values().firstOrNull { it.name == value } ?: WeatherUnits.WindSpeedUnit.kmph

    /** The same as [toPrecipitationUnit]. */
    fun parsePrecipitationUnit(value: String) = toPrecipitationUnit(value)

    fun toPrecipitationUnit(value: String) =
        WeatherUnits.PrecipitationUnit.values().firstOrNull { it.name == value } ?: WeatherUnits.PrecipitationUnit.mm

    /** The temperature unit stored as "c" or "f", as shown: "°C" or "°F". */
    fun getTemperatureUnitText(context: Context, unit: String): String = "°" + getTemperatureUnitLetter(context, unit)

    fun getTemperatureUnitLetter(context: Context, unit: String): String = if (unit.equals("c", ignoreCase = true)) "C" else "F"

    /** The same as [getWindSpeedUnitText]. */
    fun getWindSpeedUnitName(context: Context, unit: WeatherUnits.WindSpeedUnit) = getWindSpeedUnitText(context, unit)

    fun getWindSpeedUnitText(context: Context, unit: WeatherUnits.WindSpeedUnit): String = WeatherUtilities.getWindUnitLabel(context, unit)

    /** The same as [getPrecipitationUnitText]. */
    fun getPrecipUnitLetter(context: Context, unit: String) = getPrecipitationUnitText(context, unit)

    fun getPrecipitationUnitText(context: Context, unit: String): String = toPrecipitationUnit(unit).name

    /** The same as [getPressureUnitText]. */
    fun getPressureUnitName(context: Context, unit: String) = getPressureUnitText(context, unit)

    fun getPressureUnitText(context: Context, unit: String): String = toPressureUnit(unit).name.replace("hg", "Hg")
}
