/*
 * Turns the stored forecast list of one saved location into at most the requested number of
 * DailyForecast values. The server value, show flags, pressure compatibility and units are read
 * once, then applied to every entry in the map. Unlike LoadCurrentForecastUseCase, each high and
 * low comes straight from its entry, with no widening by the current temperature.
 */
package com.zalrotra.daily

import android.content.Context
import com.zalrotra.common.getMinutesOfDay
import com.zalrotra.common.location.Locations
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.UseCase
import com.zalrotra.precipitation.PrecipitationUtils
import com.zalrotra.pressure.PressureUtils
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.wind.WindUtils
import kotlinx.coroutines.Dispatchers

class LoadDailyForecastUseCase(
    private val context: Context,
    private val appSettings: AppSettings,
    private val rcHelper: RcHelper,
    private val prefs: Prefs
) : UseCase<LoadDailyForecastUseCaseParams, List<DailyForecast>>(Dispatchers.IO) {

    /**
     * Returns an empty list, never null, when the index does not resolve to a location or the
     * location has no weather data.
     */
    public override suspend fun execute(parameters: LoadDailyForecastUseCaseParams): List<DailyForecast> {
        val mm =
            runCatching { Locations.getInstance(context).myManualLocations[parameters.locationIndex] }.getOrNull()
                ?: return emptyList()

        val ftip = mm.weatherData?.forecastConditions ?: return emptyList()
        val wd = WeatherUtilities.getWeatherServer(mm, rcHelper, prefs)

        val temperatureUnit = if (appSettings.isCelsius) "°C" else "°F"
        val isCompatible = ApplicationUtilities.isPressureUnitCompatible(
            wd, prefs, appSettings.pressureUnit
        )
        val showForecastPrecipitationAmount = WeatherUtilities.showForecastPrecipitationAmount(wd)
        val showForecastPrecipitation = WeatherUtilities.showForecastPrecipitation(wd)
        // As in the current use case, forecast pressure is hidden only when the server value is
        // 12.
        val showForecastPressure = wd != 12
        val showForecastWind = WeatherUtilities.showForecastWind(wd)

        // take returns at most parameters.days entries: fewer if the list is shorter, none for
        // zero, and a negative count makes take throw IllegalArgumentException. For example, days
        // 7 with a five-entry list gives five forecasts. A day with max 20 and min 10 gets a mean
        // of 15 for its wind and precipitation.
        return ftip.take(parameters.days).map {

            // The day's wind and precipitation are judged on its mean Celsius temperature.
            val meanTemperature = (it.tempMaxCelsius + it.tempMinCelsius) / 2
            val nextDaySunset = getMinutesOfDay(it.sunset)
            val nextDaySunrise = getMinutesOfDay(it.sunrise)
            val nextDayDp = it.dewPointCelsius?.toFloatOrNull()
            // Inside this let, it is the parsed dew point and shadows the forecast entry. A
            // missing or unparsable dew point leaves the value null.
            val convertedDailyDp = nextDayDp?.let {
                WeatherUtilities.convertTemperature(it, appSettings.isCelsius)
            }

            // Positional and named arguments are mixed, so the positional ones depend on
            // DailyForecast's constructor order. Dew point, humidity and unit must stay sixth to
            // eighth, sunrise and sunset twelfth and thirteenth, and the two descriptions
            // fourteenth and fifteenth.
            DailyForecast(
                it.dayofWeekInt,
                it.localDate,
                it.conditionId,
                highTemperature = WeatherUtilities.convertTemperature(it.tempMaxCelsius, appSettings.isCelsius),
                lowTemperature = WeatherUtilities.convertTemperature(it.tempMinCelsius, appSettings.isCelsius),
                convertedDailyDp,
                it.humidity?.toFloatOrNull(),
                temperatureUnit,
                pressure = PressureUtils.buildPressure
                    (
                    isCompatible,
                    showForecastPressure,
                    it.pressureCityLevelMb,
                    it.pressureMb,
                    appSettings.pressureUnit
                ),
                wind = WindUtils.createHourlyForecast
                    (
                    it.windSpeedKmph,
                    it.windGust,
                    showForecastWind,
                    it.windDir,
                    it.windShort,
                    meanTemperature,
                    appSettings.isCelsius,
                    appSettings.strongWindNotifications,
                    appSettings.strongWindWarningAlt,
                    appSettings.windSpeedUnit
                ),
                precipitation = PrecipitationUtils.buildPrecipitationHourly
                    (
                    context,
                    prefs,
                    showForecastPrecipitation,
                    showForecastPrecipitationAmount,
                    it.conditionId,
                    meanTemperature,
                    it.precipitationProb,
                    it.precipitationMm,
                    appSettings.precipitationUnit,
                    wd
                ),
                nextDaySunrise,
                nextDaySunset,
                it.description,
                it.descriptionNight
            )
        }
    }
}
