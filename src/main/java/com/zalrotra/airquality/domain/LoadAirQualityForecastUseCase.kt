package com.zalrotra.airquality.domain

import com.zalrotra.airquality.model.DailyAirQualityForecast
import com.zalrotra.airquality.model.PollutantIndex
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.common.network.WebService
import com.zalrotra.domain.base.UseCase
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * The air quality of the location's next days, from Open-Meteo's air-quality forecast (hourly
 * concentrations in µg/m³): for each day, each pollutant's US AQI at the day's worst hour, and the
 * overall index of the leading pollutant.
 */
class LoadAirQualityForecastUseCase(private val webService: WebService) :
    UseCase<MyManualLocation, List<DailyAirQualityForecast>>(Dispatchers.IO) {

    override suspend fun execute(parameters: MyManualLocation): List<DailyAirQualityForecast> {
        val url = "https://air-quality-api.open-meteo.com/v1/air-quality?latitude=${parameters.latitude}" +
            "&longitude=${parameters.longitude}&hourly=${POLLUTANTS.joinToString(",")}&timezone=auto&forecast_days=5"
        val response = webService.getResponse(url, 3600, "air_quality_error", "air quality", false)
        check(response != null && response.isSuccessful) { "no air quality" }
        val hourly = JSONObject(response.body()!!.string()).getJSONObject("hourly")
        val times = hourly.getJSONArray("time")
        val series = POLLUTANTS.map { hourly.getJSONArray(it) }
        return (0 until times.length()).groupBy { times.getString(it).take(10) }.map { (_, hours) ->
            val aqi = series.mapIndexed { pollutant, values ->
                hours.maxOf { usAqi(pollutant, values.optDouble(it, 0.0)) }
            }
            val leading = aqi.indices.maxByOrNull { aqi[it] } ?: 0
            DailyAirQualityForecast(
                times.getString(hours.first()),
                PollutantIndex(aqi[0]), PollutantIndex(aqi[1]), PollutantIndex(aqi[2]),
                PollutantIndex(aqi[3]), PollutantIndex(aqi[4]), PollutantIndex(aqi[5]),
                PollutantIndex(aqi[leading], leading)
            )
        }
    }

    companion object {
        /** In the card's pollutant order: CO, NO2, O3, SO2, PM2.5, PM10. */
        private val POLLUTANTS = listOf("carbon_monoxide", "nitrogen_dioxide", "ozone", "sulphur_dioxide", "pm2_5", "pm10")

        /** µg/m³ to the unit of the US breakpoints (ppm for CO, ppb for the gases, µg/m³ for particles). */
        private val TO_BREAKPOINT_UNIT = doubleArrayOf(24.45 / 28.01 / 1000, 24.45 / 46.01, 24.45 / 48.0, 24.45 / 64.07, 1.0, 1.0)

        /** The concentration at the top of each US AQI band (50, 100, 150, 200, 300, 500). */
        private val BREAKPOINTS = arrayOf(
            doubleArrayOf(4.4, 9.4, 12.4, 15.4, 30.4, 50.4),
            doubleArrayOf(53.0, 100.0, 360.0, 649.0, 1249.0, 2049.0),
            doubleArrayOf(54.0, 70.0, 85.0, 105.0, 200.0, 604.0),
            doubleArrayOf(35.0, 75.0, 185.0, 304.0, 604.0, 1004.0),
            doubleArrayOf(9.0, 35.4, 55.4, 125.4, 225.4, 325.4),
            doubleArrayOf(54.0, 154.0, 254.0, 354.0, 424.0, 604.0)
        )
        private val BANDS = intArrayOf(0, 50, 100, 150, 200, 300, 500)

        /** The US AQI of a concentration (µg/m³) of [pollutant], interpolated within its band. */
        fun usAqi(pollutant: Int, concentration: Double): Int {
            val c = concentration * TO_BREAKPOINT_UNIT[pollutant]
            val tops = BREAKPOINTS[pollutant]
            val band = tops.indexOfFirst { c <= it }.takeIf { it >= 0 } ?: return 500
            val low = if (band == 0) 0.0 else tops[band - 1]
            return (BANDS[band] + (BANDS[band + 1] - BANDS[band]) * (c - low) / (tops[band] - low)).roundToInt()
        }
    }
}
