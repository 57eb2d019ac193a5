/*
 * isSnowAdjusted gates the snow adjustment, buildPrecipitationHourly assembles one hour's values,
 * and getUnitLabel picks the localized unit string used by both this builder and the load use
 * case.
 */
package com.zalrotra.precipitation

import android.content.Context
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.base.WeatherUnits

/**
 * Helpers for precipitation values and their unit labels.
 */
object PrecipitationUtils {

    /**
     * The adjust_snow_precipitation pref only matters for weather source 7; any other source
     * returns false.
     */
    fun isSnowAdjusted(prefs: Prefs, weatherSource: Int): Boolean =
        weatherSource == 7 &&
        prefs.getBoolean("adjust_snow_precipitation", false)

    fun buildPrecipitationHourly(
        context: Context,
        prefs: Prefs,
        showPrecipitation: Boolean,
        showPrecipitationQuantity: Boolean,
        conditionId: Int,
        temp: Float,
        precipitationProb: String?,
        precipitationMm: String?,
        selectedUnit: WeatherUnits.PrecipitationUnit,
        weatherSource: Int,
    ): PrecipitationHourly {
        val snowAdjusted = isSnowAdjusted(prefs, weatherSource)
        // A hidden quantity is null. Otherwise a missing mm value is formatted as "0", and a comma
        // decimal such as "1,5" becomes 1.5. An unparsable result becomes 0f.
        val quantity = if (!showPrecipitationQuantity) null
        else WeatherUtilities.formatPrecipitation(
            context, snowAdjusted, weatherSource,
            precipitationMm ?: "0", conditionId, temp, selectedUnit, false
        )?.replace(",", ".")?.toFloatOrNull() ?: 0f

        // percentage uses the same comma-tolerant parse but stays an unrounded float, unlike the
        // load use case.
        return PrecipitationHourly(
            percentage      = if (showPrecipitation) precipitationProb?.replace(",", ".")?.toFloatOrNull() else null,
            quantity        = quantity,
            unit            = getUnitLabel(context, conditionId, temp, selectedUnit),
            isSnowCondition = WeatherUtilities.isSnowCondition(temp, conditionId),
        )
    }

    /**
     * Branches run in order, so snow with cm returns the mm label rather than cm. Any unit other
     * than mm or cm ends in the inch label.
     */
    fun getUnitLabel(
        context: Context,
        conditionId: Int,
        temp: Float,
        precipitationUnit: WeatherUnits.PrecipitationUnit,
    ): String = when {
        // Snow uses the mm label unless the unit is inches
        WeatherUtilities.isSnowCondition(temp, conditionId) &&
        precipitationUnit != WeatherUnits.PrecipitationUnit.`in` ->
            context.getString(R.string.unit_mm)

        precipitationUnit == WeatherUnits.PrecipitationUnit.mm ->
            context.getString(R.string.unit_mm)

        precipitationUnit == WeatherUnits.PrecipitationUnit.cm ->
            context.getString(R.string.wc_cm)

        else ->
            context.getString(R.string.wc_in)
    }
}
