/*
 * Builds one HourlyWindForecast from raw string speeds in km/h. It parses speed and gust, applies
 * wind chill through WeatherUtilities, checks the alert limit and converts the speed into the
 * chosen WindSpeedUnit. A null or unparsable speed becomes a null field in the result rather than
 * an error. The Beaufort index and the wind-chill check fall back to the string "0" only when the
 * speed is null. The object holds no state, so calls are independent.
 */
package com.zalrotra.wind

import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.base.WeatherUnits.WindSpeedUnit

object WindUtils {
    // wind speeds are given in km/h
    @JvmStatic
    fun createHourlyForecast(
        windSpeedKmph: String?,
        windGustSpeedKmph: String?,
        hasGust: Boolean,
        windDir: String?,
        condition: String?,
        temp: Float,
        isCelsius: Boolean,
        checkAlert: Boolean,
        windAlertLimit: Int,
        windSpeedUnit: WindSpeedUnit
    ): HourlyWindForecast {
        // temp is replaced by the wind-chill value, so windChill and the local temp agree. A null
        // speed is passed as "0", and the result is converted to Fahrenheit unless isCelsius is set.
        var temp = temp
        var windChill: Float? = null
        // Both the wind-chill check and the Beaufort index take the raw string, so a non-null but
        // unparsable speed string is passed through unchanged.
        if (WeatherUtilities.hasWindChill(temp, windSpeedKmph ?: "0")) {
            temp = WeatherUtilities.getWindChill(temp, windSpeedKmph ?: "0")
            windChill = if (isCelsius) temp else WeatherUtilities.celsiusToFahrenheit(temp)
        }

        // toFloatOrNull gives null for text such as "12 km/h" or an empty string; a null speed
        // leaves the speed field null and turns the alert off.
        val windSpeed = windSpeedKmph?.toFloatOrNull()
        val windGust = windGustSpeedKmph?.toFloatOrNull()

        val windAlert = if (checkAlert) {
            // The comparison is strict: with a limit of 40, a speed of 40 gives no alert, while
            // 40.5 does.
            windSpeed != null && windSpeed > windAlertLimit
        } else false

        val beauFortValue = WeatherUtilities.getBeaufortScale(windSpeedKmph ?: "0")
        
        val windSpeedValue = windSpeed?.let {
             var displayedSpeed = it
             try {
                 // Example for 36 km/h: mps gives 10.0, mph about 22.37, knots about 19.44, and
                 // beaufort gives 5 because 36 falls in the band from 31 up to 41.
                 displayedSpeed = when (windSpeedUnit) {
                     WindSpeedUnit.mps -> displayedSpeed * 0.277778f
                     WindSpeedUnit.mph -> displayedSpeed * 0.621371f
                     // km/h to Beaufort scale
                     WindSpeedUnit.beaufort -> when {
                         (displayedSpeed < 2) -> 0.0f
                         (displayedSpeed < 6) -> 1.0f
                         (displayedSpeed < 13) -> 2.0f
                         (displayedSpeed < 21) -> 3.0f
                         (displayedSpeed < 31) -> 4.0f
                         (displayedSpeed < 41) -> 5.0f
                         (displayedSpeed < 51) -> 6.0f
                         (displayedSpeed < 62) -> 7.0f
                         (displayedSpeed < 75) -> 8.0f
                         (displayedSpeed < 90) -> 9.0f
                         (displayedSpeed < 104) -> 10.0f
                         (displayedSpeed < 120) -> 11.0f
                         else -> 12.0f
                     }
                     WindSpeedUnit.knots -> displayedSpeed * 0.539957f
                     else -> displayedSpeed
                 }
             } catch (e: java.lang.NumberFormatException) {
                 e.printStackTrace()
                 displayedSpeed = 0f
             }
             displayedSpeed
        }

        val windGustValue = if (hasGust && windGust != null) {
            // Gusts go through formatWindSpeed instead of the when block above. Commas are swapped
            // for dots so a decimal comma in the formatted text still parses, and a failed parse
            // leaves the gust null.
            WeatherUtilities.formatWindSpeed(windGust, windSpeedUnit).replace(",", ".").toFloatOrNull()
        } else null

        // A null direction or condition becomes an empty string, while speed, gusts and
        // chillTemperature stay nullable.
        return HourlyWindForecast(
            speed = windSpeedValue,
            gusts = windGustValue,
            direction = windDir ?: "",
            chillTemperature = windChill,
            short = condition ?: "",
            unit = windSpeedUnit,
            hasAlert = windAlert,
            beaufortIndex = beauFortValue
        )
    }
}
