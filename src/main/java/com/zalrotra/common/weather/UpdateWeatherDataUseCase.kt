/*
 * For each chosen location, execute asks WeatherUtilities for the location's server id and hands
 * it to download. download dispatches on that id to the provider's parsers, fetching bodies
 * through text (errors stored under "network_weather") and feeding XML to SAX handlers through
 * parseXml. Some branches write into the shared MyManualLocation (timezone, weatherData) before a
 * later step that is passed only the location. A failure in one location is logged and skipped, so
 * the others still update. The file is written once, after the loop.
 */
package com.zalrotra.common.weather

import android.content.Context
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.common.location.MyManualLocationsXml
import com.zalrotra.common.network.WebService
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.UseCase
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weather.data.WeatherDetailedConditionV2
import com.zalrotra.weather.parsers.aemet.AemetParser
import com.zalrotra.weather.parsers.foreca.ForecaWeatherParser
import com.zalrotra.weather.parsers.metno.MetNoWeatherParserV2_0
import com.zalrotra.weather.parsers.nws.NwsGridParser
import com.zalrotra.weather.parsers.nws.NwsUvIndexParser
import com.zalrotra.weather.parsers.openweathermap.OwmWeatherHandlerCurrentDay
import com.zalrotra.weather.parsers.openweathermap.OwmWeatherHandlerHourlyForecast
import com.zalrotra.weather.parsers.openweathermap.OwmWeatherParserOneCall
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import timber.log.Timber

/**
 * Downloads the weather of one saved location (or of all, index -1) from the server its settings
 * pick, parses it, stamps lastUpdate and stores it in locations.xml. Returns the locations when any
 * was updated, else null.
 */
class UpdateWeatherDataUseCase(
    private val context: Context,
    private val prefs: Prefs,
    private val rcHelper: RcHelper,
    private val webService: WebService,
    private val myManualLocationsXml: MyManualLocationsXml
) : UseCase<UpdateWeatherDataUseCaseParams, Locations?>(Dispatchers.IO) {

    public override suspend fun execute(parameters: UpdateWeatherDataUseCaseParams): Locations? {
        val locations = Locations.getInstance(context)
        // With 3 saved locations, -1 gives the indices 0, 1 and 2. Any other value is taken as the
        // single index to update.
        val indices = if (parameters.locationIndex == -1) 0 until locations.count() else listOf(parameters.locationIndex)
        var updated = 0
        for (index in indices) {
            val location = locations[index]
            val server = WeatherUtilities.getWeatherServer(location, rcHelper, prefs)
            // runCatching turns any exception from download into a logged null, so that location
            // counts as not updated and the loop goes on.
            val data = runCatching { download(server, index, location, parameters.manual) }
                .onFailure { Timber.e(it, "[wea] update of location %d failed", index) }.getOrNull()
            if (data != null) {
                // Stamped with the device time only after parsing succeeded.
                data.lastUpdate = Calendar.getInstance()
                location.weatherData = data
                updated++
            }
        }
        // When no location updated, locations.xml is not rewritten and the caller gets null.
        if (updated == 0) return null
        myManualLocationsXml.saveLocations(locations, false)
        return locations
    }

    private fun download(server: Int, index: Int, location: MyManualLocation, manual: Boolean): WeatherDataV2? {
        // how long, in seconds, a cached response may answer a scheduled update
        val cacheSeconds = if (manual) 0 else 10 * 60
        // Locale.US keeps the decimal point a '.', whatever the device language. Four decimals, so
        // 40.41678, -3.70379 becomes "lat=40.4168&lon=-3.7038".
        val coordinates = String.format(Locale.US, "lat=%.4f&lon=%.4f", location.latitude, location.longitude)
        // Read once here and shared by both OpenWeatherMap branches.
        val owmKey = rcHelper.remoteConfig.getString("owm_api_key")
        return when (server) {
            2 -> {
                // the forecast, then the UV index of its hours (NWS has none)
                val data = NwsGridParser().loadWeather(webService, cacheSeconds, location, false, context.packageName, rcHelper)
                    ?: return null
                // Set on the location before the UV step, which is passed the location and not
                // data.
                location.weatherData = data
                // A UV failure is only logged; the forecast is still returned.
                runCatching { NwsUvIndexParser.fetchUvIndex(location, webService, false, cacheSeconds.toLong()) }
                    .onFailure { Timber.w(it, "[wea] no UV index") }
                data
            }
            6 -> {
                // text gives null for a failed or non-2xx answer, which ends this server with
                // null.
                val body = text("https://api.met.no/weatherapi/locationforecast/2.0/complete?$coordinates", cacheSeconds, server)
                    ?: return null
                MetNoWeatherParserV2_0(webService, index, "", context, prefs, 0)
                    .parseForecast(StringBuilder(body), location)
            }
            11 -> {
                // current conditions, then the daily forecast, then the 3-hourly rows into day one
                val query = "mode=xml&units=metric&$coordinates&APPID=$owmKey"
                val current = OwmWeatherHandlerCurrentDay()
                // Malformed XML throws here; execute's runCatching catches it.
                parseXml(text("https://api.openweathermap.org/data/2.5/weather?$query", cacheSeconds, server) ?: return null, current)
                val data = current.weatherData ?: return null
                // The zone reported by current conditions is copied into both fields before the
                // daily step, which receives the location.
                location.timezone = data.currentCondition.timezoneNormalized
                location.timezoneNormalized = location.timezone
                // Its result serves only as a null check; data is what this branch returns.
                OwmWeatherParserOneCall(webService, cacheSeconds, owmKey).fetchDailyForecast(data, location, false)
                    ?: return null
                // The 3-hourly handler writes into the same data object that current conditions
                // produced.
                val hourly = OwmWeatherHandlerHourlyForecast().apply { weatherData = data }
                parseXml(text("https://api.openweathermap.org/data/2.5/forecast?$query", cacheSeconds, server) ?: return null, hourly)
                data
            }
            // Single-call servers: whatever the parser returns, null included, is the result.
            12 -> OwmWeatherParserOneCall(webService, cacheSeconds, owmKey).fetchOneCall(location, false)
            7 -> ForecaWeatherParser(
                webService, context, cacheSeconds, rcHelper.remoteConfig.getString("foreca_base_url"),
                rcHelper.remoteConfig.getString("foreca_auth_key")
            ).loadWeather(location, false)
            16 -> {
                // the nearest station's province gives the municipality asked for
                val aemet = AemetParser(context, webService, prefs, rcHelper)
                // The station nearest the location yields the province code that both forecast
                // calls use.
                val code = aemet.getProvinceCode(aemet.fetchStation(location, false))
                // data starts with one empty detailed condition before any AEMET parsing.
                val data = WeatherDataV2().apply { detailedConditions.add(WeatherDetailedConditionV2()) }
                aemet.parseDailyForecast(data, code, location, false)
                aemet.parseHourlyForecast(data, code, false)
                // With no daily rows the location counts as not updated, whatever the hourly step
                // filled.
                if (data.forecastConditions.isEmpty()) return null
                // Set on the location before populateCurrentConditions, which receives the
                // location and its index.
                location.weatherData = data
                aemet.populateCurrentConditions(data, location, index)
                data
            }
            else -> {
                // Any id not handled above, 15 included, yields null, so that location is not
                // updated.
                Timber.w("[wea] server %d is not available", server)
                null
            }
        }
    }

    /** The body of a successful response, or null. */
    private fun text(url: String, cacheSeconds: Int, server: Int) = webService.getResponse(
        url, cacheSeconds.toLong(), "network_weather", WeatherServers.getServerName(server), false,
        mapOf("User-Agent" to context.packageName)
    )?.takeIf { it.isSuccessful }?.body()?.string()

    private fun parseXml(xml: String, handler: DefaultHandler) {
        // A new namespace-aware reader is built per call. The handler gets the SAX events, and
        // parse throws on input that is not well-formed.
        val reader = SAXParserFactory.newInstance().apply { isNamespaceAware = true }.newSAXParser().xmlReader
        reader.contentHandler = handler
        reader.parse(InputSource(xml.reader()))
    }
}
