/*
 * Builds the minute-by-minute precipitation rows for one saved location. It looks up the
 * location's coordinates, asks OpenWeatherMap's One Call endpoint through WebService for the
 * minutely block only, and maps each minute to a MinuteForecastRecord. Every row shares the
 * location's current condition id and day/night flag; only the time and the rain text differ. A
 * failed request, or a missing or empty minutely array, throws IllegalStateException from check.
 */
package com.zalrotra.weatherinterface.minuteforecast

import android.content.Context
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.common.network.WebService
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.UseCase
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * The next hour's precipitation, minute by minute, at the location of the given index, from
 * OpenWeatherMap's One Call data; rain amounts (per hour) in the selected unit, empty when dry.
 */
class LoadMinuteForecastUseCase(
    private val context: Context,
    private val prefs: Prefs,
    private val rcHelper: RcHelper,
    private val webService: WebService
) : UseCase<Int, List<MinuteForecastRecord>>(Dispatchers.IO) {

    override suspend fun execute(parameters: Int): List<MinuteForecastRecord> {
        val location = Locations.getInstance(context)[parameters]
        // units=metric makes precipitation come back in millimetres, which the inch conversion
        // below relies on. The other blocks are excluded, so only minutely is requested.
        val url = "https://api.openweathermap.org/data/2.5/onecall?&lat=${location.latitude}&lon=${location.longitude}" +
            "&exclude=current,hourly,daily,alerts&units=metric&appid=${rcHelper.remoteConfig.getString("owm_api_key")}"
        val response = webService.getResponse(url, 300, "minute_forecast_error", "minutely", false)
        check(response != null && response.isSuccessful) { "no minute forecast" }
        val minutes = JSONObject(response.body()!!.string()).optJSONArray("minutely")
        check(minutes != null && minutes.length() > 0) { "no minute forecast" }
        // Falls back to condition id 0 when no current condition is known.
        val conditionId = WeatherUtilities.getCurrentCondition(context, prefs, parameters)?.conditionId ?: 0
        val isNight = MyLocation.isNight(parameters, context)
        val inches = ApplicationUtilities.getPrecipitationUnit(prefs).lowercase(Locale.ROOT) == "in"
        return (0 until minutes.length()).map { i ->
            val minute = minutes.getJSONObject(i)
            val mm = minute.optDouble("precipitation", 0.0)
            val rain = when {
                // Zero or negative amounts give an empty string, and so does a minute without a
                // precipitation field, since optDouble then yields 0.0.
                mm <= 0.0 -> ""
                // Example: 1.27 mm / 25.4 = 0.05, shown as "0.05 in". Locale.US keeps the decimal
                // separator a dot.
                inches -> String.format(Locale.US, "%.2f in", mm / 25.4)
                else -> String.format(Locale.US, "%.2f mm", mm)
            }
            // Only the first row is flagged, through i == 0. dt is in seconds and is multiplied
            // into milliseconds, and getLong throws if a minute has no dt.
            MinuteForecastRecord(i, i == 0, minute.getLong("dt") * 1000, conditionId, isNight, rain, "")
        }
    }
}
