/*
 * Fetches hourly UV index values for a location and writes them into that location's existing
 * weather data in place. fetchUvIndex requests JSON for the location's coordinates and reads the
 * body into a string. It then applies the "now" object and each "forecast" entry through
 * applyUvIndex, which finds the matching hourly slot by the entry's local date and hour. On an
 * HTTP error status or a JSON failure, every UV value is reset to "-1" by clearUvIndex before
 * CurrentUvIndexApiException is thrown.
 */
package com.zalrotra.weather.parsers.nws

import com.zalrotra.common.roundCoordinates
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.common.network.WebService
import com.zalrotra.common.parseDouble
import com.zalrotra.common.weather.WeatherServers
import com.zalrotra.weather.base.TimezoneUtilities
import com.zalrotra.weather.data.WeatherDataV2
import java.io.InputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object NwsUvIndexParser {
    @Throws(JSONException::class)
    private fun applyUvIndex(obj: JSONObject, location: MyManualLocation, current: Boolean) {

        // Any failure while locating the slot, such as a missing or unparsable time, gives -1. The
        // entry is then skipped instead of aborting the whole response.
        val idx = try {
            // time: 2021-07-17T10:30:00.000Z
            val time = obj.getString("time")

            // timezone offset of the location at the time of the entry, added to the entry
            val entryUtc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH).apply {
                // The pattern stops at minutes, and parse reads only that prefix, so trailing
                // seconds, fraction and zone letter are ignored; the text is read as UTC.
                timeZone = TimeZone.getTimeZone("UTC")
            }.parse(time)!!.time
            // Adding the zone's offset at that instant lets plain division give the local hour:
            // 10:30 UTC with a -4 h offset becomes 06:30, so h is 6. floorMod keeps h in 0..23
            // even for negative millis.
            val entryLocal = entryUtc + TimezoneUtilities.getTimeZone(location.timezone).getOffset(entryUtc)
            val h = Math.floorMod(entryLocal / 3600000, 24L).toInt()
            // The local date of the entry itself is matched.
            val dateForHourlyConditions = SimpleDateFormat(
                "yyMMdd",
                Locale.ENGLISH
            ).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(entryLocal))
            // Only the hourly list of the first detailed condition is searched; a time with no
            // matching slot gives -1.
            location.weatherData.getDetailedCondition(0).hourlyConditions
                .indexOfFirst {
                    // The local hour wraps into the next or previous day, whose date is used.
                    it.localDate == dateForHourlyConditions && it.localTime == h
                }
        } catch (e: Exception) {
            -1
        }

        if (idx == -1) {
            return
        }

        // A missing "uvi" throws outside the try above and reaches the caller's catch. The value
        // is rounded to a whole number and stored as text, so 4.6 becomes "5".
        val uvIndex = parseDouble(
            obj.getDouble("uvi").toString()
        ).roundToInt().toString()
        location.weatherData.getDetailedCondition(0).hourlyConditions
            ?.get(idx)?.uvIndex = uvIndex
        // Only the "now" object updates the current condition. A forecast entry for the same hour
        // may later overwrite the hourly value set here.
        if (current) {
            location.weatherData.currentCondition.uvIndex = uvIndex
        }
    }

    @JvmStatic
    fun fetchUvIndex(
        location: MyManualLocation,
        webService: WebService,
        forceReloadNow: Boolean,
        realTimeTimeoutMs: Long
    ): WeatherDataV2 {
        val coordinates = roundCoordinates(2, location.latitude.toDouble(), location.longitude.toDouble())
        val formattedLatitude = coordinates.first
        val formattedLongitude = coordinates.second
        val url =
            "https://currentuvindex.com/api/v1/uvi?latitude=$formattedLatitude&longitude=$formattedLongitude"
        Timber.d("[wea] Quering fruv, %s", url)

        // A null response leaves the stream unset, which later clears UV data without throwing.
        val response = webService.getResponse(
            url = url,
            timeoutInterval = realTimeTimeoutMs,
            errorPrefKey = "network_weather",
            errorLocation = WeatherServers.getServerName(15),
            loadOffline = forceReloadNow,
            headers = mapOf()
        )
        var `is`: InputStream? = null
        var responseJSONString: StringBuilder? = null

        if (response != null && response.raw().isSuccessful) {
            `is` = response.body()?.byteStream()
        } else if (response != null) {
            // Old UV values are cleared before throwing, so stale numbers are not left alongside
            // the error.
            clearUvIndex(location)
            response.raw().let { respo ->
                throw CurrentUvIndexApiException(
                    "error code: ${respo.code}",
                    Exception(respo.message)
                )
            }
        }

        if (`is` != null) {
            responseJSONString = StringBuilder()
            val sr = InputStreamReader(`is`)
            // The body is read as characters in 36K chunks. Both the stream and the reader are
            // closed even if a read throws.
            val data1 = CharArray(36 * 1024)
            var bytesRead: Int
            try {
                while (sr.read(data1).also { bytesRead = it } != -1) {
                    responseJSONString.append(data1, 0, bytesRead)
                }
            } finally {
                `is`.close()
                sr.close()
            }
        }

        if (responseJSONString != null) {
            try {
                val o = JSONObject(responseJSONString.toString())
                val forecast = o.getJSONArray("forecast")
                val now = o.getJSONObject("now")

                // parse the current value first
                applyUvIndex(now, location, true)

                // parse the forecast entries
                for (i in 0 until forecast.length()) {
                    val forecastObject = forecast.getJSONObject(i)
                    applyUvIndex(forecastObject, location, false)
                }
            } catch (e: Exception) {
                // Clearing resets any values applied before the failure. The error is then
                // rethrown wrapped, with an empty message if it had none.
                clearUvIndex(location)
                throw CurrentUvIndexApiException(e.message ?: "", e)
            }
        } else {
            // Reached for a null response or a null body stream: UV data is cleared, but no
            // exception is thrown.
            clearUvIndex(location)
        }

        // This is the same weatherData object that was updated in place.
        return location.weatherData
    }

    /**
     * "-1" marks UV as unavailable for the current condition and for every hourly condition of
     * every detailed condition.
     */
    private fun clearUvIndex(location: MyManualLocation) {
        location.weatherData.currentCondition.uvIndex = "-1"
        location.weatherData.detailedConditions.forEach { dc ->
            dc.hourlyConditions.forEach { hc -> hc.uvIndex = "-1" }
        }
    }
}
