/*
 * Builds forecast days from a SAX stream. Each `time` element creates a new
 * WeatherForecastConditionV2, which is added to weatherData's forecastConditions at once. The
 * child elements that follow fill its fields. The closing `time` then passes the finished day to
 * updateForLocation and clears [day]. Because only one day is held at a time, elements outside a
 * `time` are ignored. So are the children of a `time` whose date could not be parsed.
 */
package com.zalrotra.weather.parsers.openweathermap

import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weather.data.WeatherForecastConditionV2
import java.text.SimpleDateFormat
import java.util.Locale
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * SAX handler for OpenWeatherMap's daily forecast XML: one forecast day per `time` element, added
 * to [weatherData], with the sun and moon times of the location.
 */
class OwmWeatherHandlerForecast(
    @JvmField var weatherData: WeatherDataV2,
    private val latitude: Double,
    private val longitude: Double,
    private val timezone: String?
) : DefaultHandler() {

    /**
     * Null between `time` elements, and checked before any child element is read.
     */
    private var day: WeatherForecastConditionV2? = null

    override fun startElement(uri: String?, localName: String, qName: String?, atts: Attributes) {
        if (localName == "time") {
            // A missing or unreadable `day` attribute returns before [day] is set. The previous
            // endElement left it null, so that day's children are skipped and nothing is added.
            val date = runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(atts.getValue("day")) }.getOrNull()
                ?: return
            day = WeatherForecastConditionV2().also {
                // The date is stored in yyMMdd form, and the weekday number and name are derived
                // from that string.
                it.localDate = SimpleDateFormat("yyMMdd", Locale.US).format(date)
                it.dayofWeekInt = BaseWeatherUtilities.getDayOfWeek(it.localDate)
                it.dayofWeek = BaseWeatherUtilities.getWeekdayName(it.dayofWeekInt)
                it.weekday = it.dayofWeek
                weatherData.forecastConditions.add(it)
            }
            return
        }
        val d = day ?: return
        when (localName) {
            "symbol" -> {
                d.conditionId = OwmWeatherConditions.getConditionId(atts.getValue("number")?.toIntOrNull() ?: 0)
                d.description = atts.getValue("name")
                d.iconURL = atts.getValue("var")
            }
            "precipitation" -> {
                d.precipitationMm = atts.getValue("value") ?: "0"
                // The probability arrives as a fraction and is stored as a whole percent, e.g. 0.5
                // becomes "50". A missing or unreadable value gives "0".
                d.precipitationProb = ((atts.getValue("probability")?.toFloatOrNull() ?: 0f) * 100).toInt().toString()
            }
            "windDirection" -> {
                d.windDir = atts.getValue("deg")
                d.windShort = atts.getValue("code")
            }
            "windSpeed" -> d.windSpeedKmph = ((atts.getValue("mps")?.toFloatOrNull() ?: 0f) * 3.6f).toString()
            "temperature" -> {
                // -1000 is the value stored when the attribute is missing or unreadable.
                d.tempMaxCelsius = atts.getValue("max")?.toFloatOrNull() ?: -1000f
                d.tempMinCelsius = atts.getValue("min")?.toFloatOrNull() ?: -1000f
            }
            "pressure" -> {
                d.pressureMb = atts.getValue("value")
                d.pressureCityLevelMb = d.pressureMb
            }
            "humidity" -> d.humidity = atts.getValue("value")
        }
    }

    override fun endElement(uri: String?, localName: String, qName: String?) {
        if (localName == "time") {
            // The location update runs only after all of the day's child elements have been read,
            // so it sees the completed day.
            day?.let { BaseWeatherUtilities.updateForLocation(it, latitude, longitude, timezone) }
            day = null
        }
    }
}
