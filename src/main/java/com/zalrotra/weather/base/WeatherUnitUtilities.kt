package com.zalrotra.weather.base

/** Reads the stored unit values; an unknown value gives the metric unit. */
object WeatherUnitUtilities {

    fun toPressureUnit(value: String) =
        WeatherUnits.PressureUnit.values().firstOrNull { it.name == value } ?: WeatherUnits.PressureUnit.mbar

    fun toVisibilityUnit(value: String) =
        WeatherUnits.VisibilityUnit.values().firstOrNull { it.name == value } ?: WeatherUnits.VisibilityUnit.km

    fun toWindSpeedUnit(value: String) =
        WeatherUnits.WindSpeedUnit.values().firstOrNull { it.name == value } ?: WeatherUnits.WindSpeedUnit.kmph

    fun toPrecipitationUnit(value: String) =
        WeatherUnits.PrecipitationUnit.values().firstOrNull { it.name == value } ?: WeatherUnits.PrecipitationUnit.mm
}
