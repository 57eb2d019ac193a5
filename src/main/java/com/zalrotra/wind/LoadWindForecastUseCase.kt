/*
 * Builds up to twelve hourly wind entries for a saved manual location, starting at the current
 * hour. The integer parameter indexes myManualLocations, and a failed lookup or missing hourly
 * data yields an empty list rather than an error. Speeds are formatted in the user's wind unit and
 * wind chill is converted to the user's temperature unit. Each entry also gets an alert flag and
 * the window's peak speed. The work runs on Dispatchers.IO through the UseCase base class.
 */
package com.zalrotra.wind

import android.content.Context
import com.zalrotra.AppConfig
import com.zalrotra.common.location.Locations
import com.zalrotra.domain.base.UseCase
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.R
import kotlinx.coroutines.Dispatchers

class LoadWindForecastUseCase constructor(
    private val context: Context,
    private val prefs: Prefs,
    private val appSettings: AppSettings,
    private val appConfig: AppConfig
) : UseCase<Int, List<WindForecast>>(Dispatchers.IO) {

    override suspend fun execute(parameters: Int): List<WindForecast> {
        // Any Throwable from the lookup, such as an index out of range, is caught and treated as
        // no location.
        val location = try {
            Locations.getInstance(context).myManualLocations.get(parameters)
        } catch (e: Throwable) {
            null
        }

        return if (location == null) {
            emptyList()
        } else {
            // check if we have loaded weather info, if not, return an empty list
            if (location.weatherData?.detailedConditions?.firstOrNull()?.hourlyConditions == null) {
                return emptyList()
            }

            // we have forecast info,
            // 1. get the index of the current hour
            val current = WeatherUtilities.getCurrentHourIndex(context, prefs, location.weatherData, parameters)
            val indexOfCurrent = current

            appConfig.refreshInterval

            // 2. build the list of the next 12 hours
            val hourlyConditions = location.weatherData.detailedConditions[0].hourlyConditions
                .drop(indexOfCurrent)
                .take(12)

            val windForecastList = mutableListOf<WindForecast>()
            val degreesSign = if (appSettings.isCelsius) "°C" else "°F"

            // Strong wind settings
            val strongWindNotificationsEnabled = prefs.getBoolean("strongWindNotifications", context.resources.getBoolean(R.bool.strong_wind_notifications_default))

            // Find the maximum wind speed in the forecast
            val maxWindSpeedKmph = hourlyConditions.first().windSpeedKmph.toFloat()
            // Folding the rest against the first gives the peak: speeds 10, 25 and 18 yield 25,
            // and every entry carries that value as maxSpeed.
            val maxSpeed = hourlyConditions.drop(1).fold(maxWindSpeedKmph) { acc, condition ->
                maxOf(acc, condition.windSpeedKmph.toFloat()) // Keep the maximum value
            }

            hourlyConditions.forEachIndexed { _, hour ->
                val temp = hour.tempCelsius.toFloat()
                val windSpeedKmph = hour.windSpeedKmph.toFloat()
                // An unparsable gust value becomes null, which also leaves the formatted gust
                // string null.
                val windGustKmph = hour.windGustKmph.toFloatOrNull()

                // chillTemperature is null when hasWindChill is false; otherwise it is in the
                // user's unit.
                val chillTemperature = if (WeatherUtilities.hasWindChill(temp, hour.windSpeedKmph)) {
                    val chill = WeatherUtilities.getWindChill(temp, hour.windSpeedKmph)
                    WeatherUtilities.convertTemperature(chill, appSettings.isCelsius)
                } else {
                    null
                }


                // True only when strong wind notifications are on and the km/h speed exceeds the
                // integer threshold read from prefs, with the resource value as the default.
                val hasAlert =
                    strongWindNotificationsEnabled && (windSpeedKmph > prefs.getInt(
                        context.resources.getInteger(R.integer.strong_wind_notifications_level_default),
                        "strongWindWarning"
                    ))

                windForecastList.add(
                    WindForecast(
                        hour.localDate,
                        hour.localTime,
                        WeatherUtilities.formatWindSpeed(
                            windSpeedKmph,
                            appSettings.windSpeedUnit
                        ),
                        windSpeedKmph,
                        windGustKmph,
                        windGustKmph?.let {
                            WeatherUtilities.formatWindSpeed(
                                windGustKmph,
                                appSettings.windSpeedUnit
                            )
                        },
                        hour.windDir,
                        chillTemperature,
                        degreesSign,
                        hour.windShort,
                        appSettings.windSpeedUnit,
                        hasAlert,
                        maxSpeed
                    )
                )
            }

            windForecastList
        }
    }
}
