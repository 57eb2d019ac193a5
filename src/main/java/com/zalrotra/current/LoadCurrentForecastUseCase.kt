/*
 * Builds a CurrentForecast for one saved location, picked by its index, from the location's
 * current conditions and the first entry of its forecast list. The location's weather server value
 * decides which fields are shown. Those flags, together with AppSettings units and warning
 * options, feed the pressure, wind, precipitation and other builders. The first forecast entry
 * becomes a DailyForecast, with its high and low first stretched to include the current
 * temperature. The current conditions become a HourlyForecast for the present local hour, and a
 * missing location or missing current conditions gives null.
 */
package com.zalrotra.current

import android.content.Context
import com.zalrotra.cloudcover.CloudCoverUtils
import com.zalrotra.common.getMinutesOfDay
import com.zalrotra.common.location.Locations
import com.zalrotra.comfort.ComfortUtils
import com.zalrotra.config.RcHelper
import com.zalrotra.daily.DailyForecast
import com.zalrotra.domain.base.UseCase
import com.zalrotra.hourly.HourlyForecast
import com.zalrotra.precipitation.PrecipitationUtils
import com.zalrotra.pressure.PressureUtils
import com.zalrotra.sunmoon.DayNight
import com.zalrotra.temperature.TemperatureUtils
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.visibility.VisibilityUtils
import com.zalrotra.weather.base.TimezoneUtilities
import com.zalrotra.wind.WindUtils
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import timber.log.Timber

/**
 * Runs on Dispatchers.IO through UseCase. Its Int parameter is an index into the manual location
 * list, and a null result means there is nothing to show.
 */
class LoadCurrentForecastUseCase(
    private val context: Context,
    private val appSettings: AppSettings,
    private val rcHelper: RcHelper,
    private val prefs: Prefs
) : UseCase<Int, CurrentForecast?>(Dispatchers.IO) {

    public override suspend fun execute(parameters: Int): CurrentForecast? {
        Timber.d("currentForecast usecase")
        // runCatching turns an unusable index, such as an out-of-range one, into null, so the use
        // case returns null instead of throwing.
        val mm = runCatching { Locations.getInstance(context).myManualLocations[parameters] }.getOrNull()
            ?: return null

        // Current conditions are looked up by the same index. When they are null the whole block
        // is skipped and execute falls through to the final null.
        val cf = WeatherUtilities.getCurrentCondition(context, prefs, parameters)
        if (cf != null) {
            // The server value is read once and reused for every show flag below, and it is also
            // passed to both precipitation builders.
            val wd = WeatherUtilities.getWeatherServer(mm, rcHelper, prefs)
            val showCurrentPressure = WeatherUtilities.showCurrentPressure(wd)
            val showCurrentPrecipitation = WeatherUtilities.showCurrentPrecipitation(wd)
            val showCurrentPrecipitationAmount = WeatherUtilities.showCurrentPrecipitationAmount(wd)
            val showCurrentWind = WeatherUtilities.showCurrentWind(wd)
            val showUVIndex = WeatherUtilities.showUVIndex(wd)
            // visibility is only available from these servers
            val showCurrentVisibility = wd == 2 || wd == 6
            val showForecastPrecipitationAmount = WeatherUtilities.showForecastPrecipitationAmount(wd)
            val showForecastPrecipitation = WeatherUtilities.showForecastPrecipitation(wd)
            // Forecast pressure is hidden only when the server value is 12, and
            // LoadDailyForecastUseCase applies the same test.
            val showForecastPressure = wd != 12
            val showForecastWind = WeatherUtilities.showForecastWind(wd)
            // Computed once and shared by the daily and the current pressure builders.
            val isCompatible = ApplicationUtilities.isPressureUnitCompatible(
                wd, prefs, appSettings.pressureUnit
            )

            val ftip = mm.weatherData.forecastConditions

            // first() needs a non-empty forecastConditions list; when the list is empty it throws
            // NoSuchElementException rather than returning null.
            val tomorrow = ftip.first()
            // The current temperature widens the range on the entry itself, so the daily high and
            // low never exclude the present reading. For example, a current 18 with max 16 and min
            // 8 sets max to 18, and the mean below becomes (18 + 8) / 2 = 13.
            if (cf.tempCelsius.toFloat() > tomorrow.tempMaxCelsius) {
                tomorrow.tempMaxCelsius = cf.tempCelsius.toFloat()
            }
            if (cf.tempCelsius.toFloat() < tomorrow.tempMinCelsius) {
                tomorrow.tempMinCelsius = cf.tempCelsius.toFloat()
            }
            // The day's wind and precipitation are judged on its mean Celsius temperature, taken
            // after the widening.
            val meanTemperature = (tomorrow.tempMaxCelsius + tomorrow.tempMinCelsius) / 2
            // This is only a label; the numbers themselves are converted by
            // WeatherUtilities.convertTemperature.
            val temperatureUnit = if (appSettings.isCelsius) "°C" else "°F"

            val c = Calendar.getInstance()
            // The current instant is moved into the location's time zone, so the hour and the day
            // or night test below are local to the location, not to the device. Any failure here
            // is rethrown as a RuntimeException, so it escapes from execute instead of producing
            // null.
            val calTemp = try {
                DayNight.getLocalCalendar(TimezoneUtilities.getTimeZone(mm.timezone), c.time)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }

            val lastUpdate = mm.weatherData.lastUpdate
            val issueText = cf.description

            val localDate = tomorrow.localDate
            val dayOfWeek = tomorrow.dayofWeekInt
            val conditionId = tomorrow.conditionId

            // A dew point that is null or fails to parse stays null and is passed on as null
            // rather than converted.
            val nextDayDp = tomorrow.dewPointCelsius?.toFloatOrNull()
            val convertedDailyDp = nextDayDp?.let {
                WeatherUtilities.convertTemperature(it, appSettings.isCelsius)
            }

            // The first forecast entry's sunrise and sunset become the daily minutes, while the
            // hourly cloud cover computes its own from the current conditions' times.
            val nextDaySunrise = getMinutesOfDay(tomorrow.sunrise)
            val nextDaySunset = getMinutesOfDay(tomorrow.sunset)

            // The daily part uses the forecast entry with the forecast show flags and the mean
            // temperature. The hourly part uses the current conditions with the current flags and
            // the current temperature. The UV index is kept only when the server shows it and the
            // value parses as an Int. The local hour from calTemp serves as both the hourly local
            // time and the cloud cover hour.
            return CurrentForecast(
                lastUpdate.timeInMillis,
                issueText,
                DailyForecast // daily forecast
                    (
                    dayOfWeek,
                    localDate,
                    conditionId,
                    highTemperature = WeatherUtilities.convertTemperature(tomorrow.tempMaxCelsius, appSettings.isCelsius),
                    lowTemperature = WeatherUtilities.convertTemperature(tomorrow.tempMinCelsius, appSettings.isCelsius),
                    dewPoint = convertedDailyDp,
                    humidity = tomorrow.humidity?.toFloatOrNull(),
                    temperatureUnit,
                    pressure = PressureUtils.buildPressure
                        // daily
                        (
                        isCompatible,
                        showForecastPressure,
                        tomorrow.pressureCityLevelMb,
                        tomorrow.pressureMb,
                        appSettings.pressureUnit
                    ),
                    wind = WindUtils.createHourlyForecast(
                        tomorrow.windSpeedKmph,
                        tomorrow.windGust,
                        showForecastWind,
                        tomorrow.windDir,
                        tomorrow.windShort,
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
                        tomorrow.conditionId,
                        meanTemperature,
                        tomorrow.precipitationProb,
                        tomorrow.precipitationMm,
                        appSettings.precipitationUnit,
                        wd
                    ),
                    sunriseMinutes = nextDaySunrise,
                    sunsetMinutes = nextDaySunset,
                    descriptionDay = tomorrow.description,
                    descriptionNight = tomorrow.descriptionNight
                ),
                hourlyForecast = HourlyForecast
                    (
                    dayOfWeek = dayOfWeek,
                    localDate = localDate,
                    localTime = calTemp[Calendar.HOUR_OF_DAY],
                    humidityPercentage = cf.humidity.toInt(),
                    uvIndex = if (showUVIndex) cf.uvIndex.toIntOrNull() else null,
                    conditionId = cf.conditionId,
                    isNight = DayNight.isNight(calTemp, cf.sunrise, cf.sunset),
                    pressure = PressureUtils.buildPressure
                        (
                        isCompatible,
                        showCurrentPressure,
                        cf.pressureCityLevelMb,
                        cf.pressureMb,
                        appSettings.pressureUnit
                    ),
                    visibility = VisibilityUtils.buildVisibility(
                        showCurrentVisibility,
                        appSettings.visibilityUnit,
                        cf.visibility
                    ),
                    comfort = ComfortUtils.buildComfort(
                        cf.tempCelsius, cf.humidity.toFloat(),
                        cf.dewPointCelsius?.toFloatOrNull(), appSettings.isCelsius
                    ),
                    wind = WindUtils.createHourlyForecast
                        (
                        cf.windSpeedKmph,
                        cf.windGustKmph,
                        showCurrentWind,
                        cf.windDir,
                        cf.windShort,
                        cf.tempCelsius,
                        appSettings.isCelsius,
                        appSettings.strongWindNotifications,
                        appSettings.strongWindWarningAlt,
                        appSettings.windSpeedUnit
                    ),
                    temperature =
                    TemperatureUtils.buildTemperature
                        (
                        cf.tempCelsius,
                        cf.feelsLikeCelsius.toFloatOrNull(),
                        cf.dewPointCelsius?.toFloatOrNull(),
                        appSettings.isCelsius,
                        appSettings.lowHighTemperatureNotifications,
                        appSettings.highTemperatureWarningAlt,
                        appSettings.lowTemperatureWarningAlt
                    ),
                    precipitation = PrecipitationUtils.buildPrecipitationHourly
                        (
                        context,
                        prefs,
                        showCurrentPrecipitation,
                        showCurrentPrecipitationAmount,
                        cf.conditionId,
                        cf.tempCelsius,
                        cf.precipitationProb,
                        cf.precipitationMM,
                        appSettings.precipitationUnit,
                        wd
                    ),
                    cloudCover = CloudCoverUtils.buildCloudCover(
                        cf.localDate,
                        calTemp[Calendar.HOUR_OF_DAY],
                        "0",
                        getMinutesOfDay(cf.sunrise),
                        getMinutesOfDay(cf.sunset)
                    )
                )
            )
        }

        // Reached only when the current conditions are null, because a missing location has
        // already returned null above.
        return null
    }
}
