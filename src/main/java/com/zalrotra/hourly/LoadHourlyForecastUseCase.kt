/*
 * Builds the HourlyForecast list for one saved location, with UseCase given Dispatchers.IO.
 * execute looks up the location and cuts its hourly conditions to start at the first relevant
 * hour, keeping at most limit of them. It then reads provider capabilities and unit settings once
 * and turns each hour into a record through the per-topic builders, pairing each hour with the
 * daily forecast for its date. A missing location or missing hourly data gives an empty list, not
 * an error.
 */
package com.zalrotra.hourly

import android.content.Context

import com.zalrotra.cloudcover.CloudCoverUtils
import com.zalrotra.comfort.ComfortUtils
import com.zalrotra.common.location.Locations
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.UseCase
import com.zalrotra.precipitation.PrecipitationUtils
import com.zalrotra.pressure.PressureUtils
import com.zalrotra.sunmoon.DayNight
import com.zalrotra.temperature.TemperatureUtils
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.visibility.VisibilityUtils
import com.zalrotra.wind.WindUtils

import java.util.Calendar

import kotlinx.coroutines.Dispatchers

class LoadHourlyForecastUseCase(
    private val context: Context,
    private val appSettings: AppSettings,
    private val rcHelper: RcHelper,
    private val prefs: Prefs
): UseCase<LoadHourlyForecastUseCaseParams, List<HourlyForecast>>(Dispatchers.IO) {

    override suspend fun execute(parameters: LoadHourlyForecastUseCaseParams): List<HourlyForecast> {

        // An index outside myManualLocations, or any failure in the lookup, lands in the catch and
        // ends with an empty list.
        val location = try {
            Locations.getInstance(context).myManualLocations[parameters.locationIndex]
        } catch (e: Throwable) {
            null
        } ?: return emptyList()

        // Only the first detailed-conditions entry is read. A missing weatherData, entry or
        // hourlyConditions also returns an empty list.
        val hd = location.weatherData?.detailedConditions?.firstOrNull()?.hourlyConditions
            ?: return emptyList()

        // create hourly records
        val startIndex = WeatherUtilities.getFirstHourIndex(context, prefs, location.weatherData, parameters.locationIndex)
        // Drops the hours before startIndex and keeps at most limit after it. For example, 48
        // hours with startIndex 5 and limit 24 keep hours 5 to 28. A startIndex past the end
        // leaves nothing, and a negative limit makes take throw IllegalArgumentException.
        val hourlyDataRecords = hd.drop(startIndex).take(parameters.limit)

        // 1. get weather type
        val weatherType = WeatherUtilities.getWeatherProviderId(location, rcHelper, prefs)

        // 2. other info
        val unitsCompatible = ApplicationUtilities.isPressureUnitCompatible(weatherType, prefs, appSettings.pressureUnit)
        // Any stored value other than "f", in any case, counts as Celsius; a missing key falls
        // back to "f" and so to Fahrenheit.
        val isCelsius = !prefs.getString("temperatureUnit", "f").equals("f", ignoreCase = true)
        val isRainValue = WeatherUtilities.hasRainValue(weatherType)
        val isSnowValue = WeatherUtilities.hasSnowValue(weatherType)
        val isFeelsLike = WeatherUtilities.hasFeelsLike(weatherType)
        val isWindGust = WeatherUtilities.hasWindGust(weatherType)
        val hasUVIndex = WeatherUtilities.hasUvIndex(weatherType)
        // Only provider ids 2 and 6 set isMiles, which is passed to buildVisibility.
        val isMiles = weatherType == 2 || weatherType == 6

        val result = mutableListOf<HourlyForecast>()
        for (h in hourlyDataRecords) {
            val temp = h.tempCelsius.toFloat()
            // Finds the daily forecast with the same localDate. An hour with no such day is
            // dropped below, so the result can be shorter than limit.
            val forecastItem = location.weatherData.forecastConditions.firstOrNull {
                it.localDate == h.localDate
            }

            val hourlyItem = if (forecastItem != null) {
                // Sunrise and sunset are reduced to their hour of day, 0 to 23; sunrise at 06:40
                // gives 6. These whole hours drive both isNight and the cloud cover.
                val sunriseHour = forecastItem.sunrise[Calendar.HOUR_OF_DAY]
                val sunsetHour = forecastItem.sunset[Calendar.HOUR_OF_DAY]

                val weekday = forecastItem.dayofWeekInt
                val localDate = h.localDate
                val localTime = h.localTime
                val hour = h.localTime
                val cloudCover = CloudCoverUtils.buildCloudCover(h.localDate, hour, h.cloudCover, sunriseHour, sunsetHour)
                val isNight = DayNight.isNight(h.localTime, sunriseHour, sunsetHour)
                val precipitation = PrecipitationUtils.buildPrecipitationHourly(context, prefs, isSnowValue, isRainValue, h.conditionId, temp, h.precipitationProb, h.precipitationMM, appSettings.precipitationUnit, weatherType)
                val conditionId = h.conditionId
                val humidityPercentage = h.humidity.toInt()
                val uvIndex = if (hasUVIndex) h.uvIndex.toIntOrNull() else null
                val dewPoint = h.dewPointCelsius?.toFloatOrNull()
                // An unparsable feels-like value, or a missing or unparsable dew point, becomes
                // null through toFloatOrNull instead of throwing.
                val temperature = TemperatureUtils.buildTemperature(temp, h.feelsLikeCelsius.toFloatOrNull(), dewPoint, isCelsius, appSettings.lowHighTemperatureNotifications, appSettings.highTemperatureWarningAlt, appSettings.lowTemperatureWarningAlt)
                val wind = WindUtils.createHourlyForecast(h.windSpeedKmph, h.windGustKmph, isWindGust, h.windDir, h.windShort, temp, isCelsius, appSettings.strongWindNotifications, appSettings.strongWindWarningAlt, appSettings.windSpeedUnit)
                val visibility = VisibilityUtils.buildVisibility(isMiles, appSettings.visibilityUnit, h.visibilityKm)
                val comfort = ComfortUtils.buildComfort(temp, h.humidity.toFloat(), h.dewPointCelsius?.toFloatOrNull(), isCelsius)
                val pressure = PressureUtils.buildPressure(unitsCompatible, isFeelsLike, h.pressureCityLevelMb, h.pressureMb, appSettings.pressureUnit)

                HourlyForecast(
                    dayOfWeek = weekday,
                    localDate = localDate,
                    localTime = localTime,
                    precipitation = precipitation,
                    conditionId = conditionId,
                    humidityPercentage = humidityPercentage,
                    uvIndex = uvIndex,
                    temperature = temperature,
                    visibility = visibility,
                    comfort = comfort,
                    wind = wind,
                    pressure = pressure,
                    cloudCover = cloudCover,
                    isNight = isNight
                )
            } else null

            if (hourlyItem != null) {
                result.add(hourlyItem)
            }
        }

        return result
    }
}
