/*
 * Feeds small hand-written responses to the Foreca, MetNo, OpenWeatherMap and NWS parsers and to
 * the AEMET province lookup. The checks cover how fields map onto the weather data model and what
 * each parser uses in place of a missing or unreadable value. Parsers that read a time zone write
 * it back into the place, so each run gets a fresh place at 60, 10 in UTC. Broken or foreign
 * responses yield empty data or null, while the NWS and AEMET helpers throw on input they cannot
 * handle.
 */
package com.zalrotra.weather.parsers

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.common.network.WebService
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.parsers.foreca.ForecaWeatherParser
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weather.data.WeatherForecastConditionV2
import com.zalrotra.config.RcHelper
import com.zalrotra.weather.parsers.aemet.AemetParser
import com.zalrotra.weather.parsers.aemet.AemetProvinceNotFound
import com.zalrotra.weather.parsers.aemet.Station
import com.zalrotra.weather.parsers.metno.MetNoWeatherParserV2_0
import com.zalrotra.weather.parsers.nws.NwsUtils
import com.zalrotra.weather.parsers.openweathermap.OwmWeatherHandlerHourlyForecast
import com.zalrotra.weather.parsers.openweathermap.OwmWeatherParserOneCall
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.InputSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParsersTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = Prefs(context)
    private val webService = WebService(context, prefs)
    /**
     * A new place for each parse, because some parsers overwrite its zone with the one in the
     * response.
     */
    private fun place() = MyManualLocation().apply { latitude = 60.0; longitude = 10.0; timezone = "UTC" }

    @Test
    fun forecaFieldsAndGaps() {
        val json = """{"cc":{"station":"Oslo","dt":"2026-12-16T10:00","s":"d320","t":"-2.7","tf":"-6","ws":"18","wd":"200",
            "rh":"80","p":"1001"},"location":{"tzdiff":"-3.5"},
            "daily":[{"dt":"2026-12-16","tn":"-5","s":"d000","ws":"10","wd":"90","rn":"60","rx":"80","pn":"1000","px":"1010",
            "sr":"09:15","ss":"15:20"}],
            "hourly":[{"dt":"2026-12-16T11:00","t":"-1","s":"d212","ws":"12","wg":"20","pr":"0.4","rh":"70"}]}"""
        val location = place()
        val data = ForecaWeatherParser(webService, context, 0, "", "").parseWeatherData(StringBuilder(json), location)
        // "-2.7" is expected as -2, with the fraction dropped toward zero.
        assertEquals(-2f, data.currentCondition.tempCelsius)
        assertEquals(12, data.currentCondition.conditionId)
        // A tzdiff of -3.5 hours becomes GMT-03:30, three and a half hours behind.
        assertEquals("GMT-03:30", location.timezone)
        val day = data.getForecastCondition(0)
        assertEquals("261216", day.localDate)
        // The daily entry carries no high, and the parser fills in -1000 for it.
        assertEquals(-1000f, day.tempMaxCelsius)
        // Humidity is the mean of "rn" 60 and "rx" 80: (60 + 80) / 2 = 70.
        assertEquals("70", day.humidity)
        assertEquals(9, day.sunrise.get(java.util.Calendar.HOUR_OF_DAY))
        val hour = data.getDetailedCondition(0).getHourlyCondition(0)
        assertEquals(11, hour.localTime)
        assertEquals("4.0", hour.precipitationMM)

        val broken = ForecaWeatherParser(webService, context, 0, "", "").parseWeatherData(StringBuilder("{\"cc\":"), place())
        // A body cut off mid-object gives data with no forecast days instead of an exception.
        assertTrue(broken.forecastConditions.isEmpty())
    }

    @Test
    fun metNoFieldsAndGaps() {
        // Builds one timeseries entry from its time, its instant details and its next-hours block.
        val entry = { time: String, details: String, next: String ->
            """{"time":"$time","data":{"instant":{"details":{$details}},$next}}"""
        }
        val json = """{"properties":{"timeseries":[
            ${entry("2026-12-16T22:00:00Z", "\"air_temperature\":4.5,\"wind_speed\":5,\"wind_from_direction\":90,\"relative_humidity\":80",
                "\"next_1_hours\":{\"summary\":{\"symbol_code\":\"lightrain\"},\"details\":{\"precipitation_amount\":0.6}}")},
            ${entry("2026-12-16T23:00:00Z", "\"air_temperature\":3.5,\"air_pressure_at_sea_level\":990",
                "\"next_6_hours\":{\"summary\":{\"symbol_code\":\"heavysnow\"},\"details\":{\"precipitation_amount_max\":3,\"precipitation_amount_min\":1,\"air_temperature_min\":-2}}")}]}}"""
        // In GMT+02:00 the 22:00Z entry falls at 00:00 local time on the next day, which is what
        // the first hour's localTime 0 and localDate show.
        val location = place().apply { timezone = "GMT+02:00" }
        val data = MetNoWeatherParserV2_0(webService, 0, "", context, prefs, 0).parseForecast(StringBuilder(json), location)
        val hours = data.getDetailedCondition(0).hourlyConditions
        assertEquals(0, hours[0].localTime)
        assertEquals("261217", hours[0].localDate)
        assertEquals(11, hours[0].conditionId)
        assertEquals("E", hours[0].windShort)
        // Wind speed converts as 5 m/s × 3.6 = 18 km/h, and wind from 90 degrees reads "E".
        assertEquals(18.0, hours[0].windSpeedKmph.toDouble(), 0.01)
        // The first entry has no sea-level pressure, so "1010" is filled in; the second reports
        // 990.
        assertEquals("1010", hours[0].pressureMb)
        assertEquals("990", hours[1].pressureMb)
        assertEquals(26, hours[1].conditionId)
        // With only a six-hour block, precipitation is the mean of max 3 and min 1, (3 + 1) / 2 =
        // 2.0, and rainfall stays empty.
        assertEquals("2.0", hours[1].precipitationMM)
        assertEquals("", hours[1].rainfallMm)
        val day = data.getForecastCondition(0)
        // The day's high is the larger hourly temperature, 4.5 over 3.5; with no gust given, the
        // gust equals the wind speed.
        assertEquals(4.5f, day.tempMaxCelsius)
        assertEquals(day.windSpeedKmph, day.windGust)

        // an answer that is no forecast gives none, and the place keeps the weather it has
        location.weatherData = data
        assertNull(MetNoWeatherParserV2_0(webService, 0, "", context, prefs, 0).parseForecast(StringBuilder("<html>busy</html>"), location))
    }

    @Test
    fun openWeatherMapFieldsAndGaps() {
        val json = """{"timezone_offset":19800,"current":{"dt":1781604000,"temp":21.5,"humidity":60,"wind_speed":5,"wind_deg":90,
            "visibility":8000,"weather":[{"id":500,"description":"light rain","icon":"10d"}]},
            "daily":[{"dt":1781604000,"temp":{"min":15,"max":"warm"},"feels_like":{"day":14},"weather":[{"id":800,"description":"clear","icon":"01d"}]}],
            "hourly":[{"dt":1781604000,"temp":"20","visibility":5000,"wind_speed":2,"weather":[{"id":804}]}]}"""
        val location = place()
        val data = OwmWeatherParserOneCall.parseOneCallResponse(StringBuilder(json), location)
        // A timezone_offset of 19800 s is 19800 / 3600 = 5.5 hours, written as GMT+05:30.
        assertEquals("GMT+05:30", location.timezone)
        assertEquals(21.5f, data.currentCondition.tempCelsius)
        assertEquals(11, data.currentCondition.conditionId)
        assertEquals("E", data.currentCondition.windShort)
        assertEquals(3, data.getForecastCondition(0).conditionId)
        // The daily max "warm" is not a number, so it comes out as 0.
        assertEquals(0f, data.getForecastCondition(0).tempMaxCelsius)
        assertEquals(7, data.getDetailedCondition(0).getHourlyCondition(0).conditionId)

        val hourly = OwmWeatherHandlerHourlyForecast()
        // The handler adds hours to an existing first day, so one empty forecast day is seeded
        // before parsing.
        hourly.weatherData = WeatherDataV2().apply { forecastConditions.add(WeatherForecastConditionV2()) }
        val reader = SAXParserFactory.newInstance().apply { isNamespaceAware = true }.newSAXParser().xmlReader
        reader.contentHandler = hourly
        reader.parse(InputSource("""<weatherdata><forecast><time from="2030-01-02T03:00:00"><windSpeed mps="x"/>
            <temperature value="5"/></time></forecast></weatherdata>""".reader()))
        val row = hourly.weatherData.getDetailedCondition(0).getHourlyCondition(0)
        // The "from" time gives the date as two-digit year, month and day, and the hour 3.
        assertEquals("300102", row.localDate)
        assertEquals(3, row.localTime)
        // mps="x" cannot be read as a number, so the wind speed becomes "0".
        assertEquals("0", row.windSpeedKmph)
    }

    @Test
    fun nwsValidTimes() {
        // The hours come from the period after the slash: PT3H is 3, P1DT3H is 24 + 3 = 27, and
        // P2D is 2 × 24 = 48.
        assertEquals(3, NwsUtils.parseForecastHours("2026-12-16T10:00:00+00:00/PT3H"))
        assertEquals(27, NwsUtils.parseForecastHours("2026-12-16T10:00:00+00:00/P1DT3H"))
        assertEquals(48, NwsUtils.parseForecastHours("2026-12-16T10:00:00+00:00/P2D"))
        // parseValidTime returns the start of the interval, the part before the slash.
        assertEquals(1781604000000L, NwsUtils.parseValidTime("2026-06-16T10:00:00+00:00/PT3H").time)
        // Without a slash and a period, the call throws.
        assertTrue(runCatching { NwsUtils.parseForecastHours("2026-12-16T10:00:00+00:00") }.isFailure)
    }

    @Test
    fun aemetProvinceCodes() {
        val aemet = AemetParser(context, webService, prefs, RcHelper(context))
        // The lookup uses only the station name, with the other fields left empty; an unknown name
        // throws AemetProvinceNotFound instead of returning a default.
        assertEquals("29067", aemet.getProvinceCode(Station("", "MALAGA", "", "")))
        assertEquals("15030", aemet.getProvinceCode(Station("", "A Coruña", "", "")))
        assertTrue(runCatching { aemet.getProvinceCode(Station("", "Atlantis", "", "")) }.exceptionOrNull() is AemetProvinceNotFound)
    }
}
