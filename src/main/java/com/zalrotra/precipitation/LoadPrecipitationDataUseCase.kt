/*
 * Builds the hourly precipitation list for one manual location. It takes the first day's hourly
 * conditions, skips the hour offset and keeps at most 12 hours. The unit and weather source are
 * read from prefs once. Each hour then becomes a Precipitation through WeatherUtilities and
 * PrecipitationUtils. A missing location or missing hourly data yields an empty list instead of an
 * error.
 */
package com.zalrotra.precipitation

import android.content.Context
import com.zalrotra.AppConfig
import com.zalrotra.common.location.Locations
import com.zalrotra.domain.base.UseCase
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.base.WeatherUnitUtilities
import kotlinx.coroutines.Dispatchers
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Returns up to 12 [Precipitation] rows for the manual location at the given index.
 * Each row maps to one hour of data, starting at the location's current hour offset.
 */
class LoadPrecipitationDataUseCase(
    private val context: Context,
    private val appConfig: AppConfig,
    private val prefs: Prefs
) : UseCase<Int, List<Precipitation>>(Dispatchers.Default) {

    override suspend fun run(params: Int): List<Precipitation> {
        // params indexes myManualLocations; an out-of-range index is caught by runCatching and
        // also gives an empty list.
        val location = runCatching {
            Locations.getInstance(context).myManualLocations[params]
        }.getOrNull() ?: return emptyList()

        val dayConditions = location.weatherData
            ?.detailedConditions?.firstOrNull()
            ?.hourlyConditions
            ?: return emptyList()

        // With offset 20 and 24 hourly entries, drop leaves 4 and take(12) keeps those 4, so fewer
        // than 12 rows can come back.
        val offset = WeatherUtilities.getHourOffset(context, prefs, location.weatherData, params)

        appConfig.loadPreferences()
        val conditions = dayConditions
            .drop(offset)
            .take(12)

        val as2Letter = prefs.getString("precipitationUnit", "in").lowercase(Locale.getDefault())
        val selectedUnit = WeatherUnitUtilities.parsePrecipitationUnit(as2Letter)
        // A non-numeric weatherServer value falls back to source 7, the same as the default.
        val weatherSource = runCatching {
            prefs.getString("weatherServer", "7").toInt()
        }.getOrDefault(7)

        return conditions.map { c ->
            val temp = c.tempCelsius.toFloat()
            val isSnow = WeatherUtilities.isSnowCondition(temp, c.conditionId)
            val snowAdjusted = PrecipitationUtils.isSnowAdjusted(prefs, weatherSource)
            // A formatted value that does not parse becomes 0f, so quantity is never null in these
            // rows.
            val quantity = WeatherUtilities.formatPrecipitation(
                context, snowAdjusted, weatherSource,
                c.precipitationMM, c.conditionId, temp, selectedUnit, false
            ).toFloatOrNull() ?: 0f

            // percentage rounds the probability text, so "37.6" gives 38; null or unparsable text
            // stays null.
            Precipitation(
                localDate         = c.localDate,
                localTime         = c.localTime,
                percentage        = c.precipitationProb?.toFloatOrNull()?.roundToInt(),
                quantity          = quantity,
                unit              = PrecipitationUtils.getUnitLabel(context, c.conditionId, temp, selectedUnit),
                isSnowCondition   = isSnow,
            )
        }
    }
}
