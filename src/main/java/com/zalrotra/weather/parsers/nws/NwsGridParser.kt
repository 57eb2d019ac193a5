/*
 * Builds one WeatherDataV2 from four chained web requests to a public forecast service.
 * loadWeather asks for a points lookup at the rounded coordinates and reads the follow-up URLs
 * from its properties. parseDailyForecast turns day and night periods into daily conditions, and
 * parseHourlyForecast appends hourly rows to detailed condition 0. parseGridData then spreads
 * gridded series over those rows by time, and fillCurrentCondition copies the first hourly row
 * into the current condition. The order matters: grid matching reads the location timezone the
 * daily step writes, and later steps read the hourly list. Every request goes through fetchBody,
 * which shares the instance's cache flags, User-Agent and retry budget.
 */
package com.zalrotra.weather.parsers.nws

import androidx.customview.poolingcontainer.rmc.ALuwYLcNEMQ
import androidx.navigation.common.strings.wCrkkdncPWGh
import com.zalrotra.common.copy
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.common.network.WebService
import com.zalrotra.common.roundCoordinates
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.common.weather.WeatherServers
import com.zalrotra.config.RcHelper
import com.zalrotra.logger.LogHelper
import com.zalrotra.weather.WeatherConditions
import com.zalrotra.weather.base.TimezoneUtilities
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weather.data.WeatherDetailedConditionV2
import com.zalrotra.weather.data.WeatherForecastConditionV2
import com.zalrotra.weather.data.WeatherHourlyCondition
import com.iab.omid.library.applovin.walking.WMfX.gAtQVrqjxmu
import com.iab.omid.library.vungle.walking.async.ME.XgRRcpVHMAaUs
import java.io.InputStream
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToInt
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class NwsGridParser {
    /**
     * Set by loadWeather. The daily step overwrites its timezone fields and grid matching reads
     * location!!.timezone, so it must be non-null before any parse method runs.
     */
    var location: MyManualLocation? = null
    /**
     * Sent as the User-Agent header by fetchBody and put into the header map as it is, including
     * when null.
     */
    var userAgent: String? = null
    var webService: WebService? = null
    /**
     * Passed, together with cacheTime, to every fetchBody call the parse methods make.
     */
    var forceRefresh = false
    var cacheTime = 0
    /**
     * The result object, created once per instance. The parse methods only append to its lists, so
     * a second loadWeather on the same instance adds to the earlier data.
     */
    val weatherData = WeatherDataV2()
    /**
     * Remaining retries for the whole instance, not for each request. Every failed attempt in
     * fetchBody takes one, so the daily, hourly and grid requests share whatever the first request
     * left. loadWeather replaces the default of 3 from remote config.
     */
    var retryCount = 3
    /**
     * Pause before each retry. loadWeather sets it from remote config and uses 3000 when that
     * value is null.
     */
    var retryDelayMillis = 1000L

    /**
     * Runs the full chain and returns weatherData. It returns null when the points lookup throws,
     * when its properties lack the daily or hourly URL, when the daily or hourly body is null, or
     * when any later step throws. A null points body is handled differently: it returns
     * weatherData with nothing filled in. The parameters are stored in fields first because the
     * parse methods read them from there.
     */
    fun loadWeather(
        webservice: WebService,
        cache: Int,
        manualLocation: MyManualLocation?,
        forceRefresh: Boolean,
        userAgent: String?,
        rcHelper: RcHelper
    ): WeatherDataV2? {
        webService = webservice
        this.forceRefresh = forceRefresh
        cacheTime = cache
        location = manualLocation
        this.userAgent = userAgent
        // A missing remote value gives 0, which turns retries off. The config values replace the
        // field defaults on every load.
        retryCount = (rcHelper.remoteConfig.getLong("server_request_retry_times") ?: 0L).toInt()
        retryDelayMillis = rcHelper.remoteConfig.getLong("server_request_retry_delay_millis") ?: 3000L
        var response: StringBuilder?
        try {
            // first request
            val latLon = roundCoordinates(2, manualLocation!!.latitude, manualLocation.longitude)
            // Spaces in the formatted coordinates are percent-encoded so the lookup URL stays
            // valid.
            val requestUrl = "https://api.weather.gov/points/${latLon.first},${latLon.second}"
                .replace(" ", "%20")

            response = fetchBody(
                webservice,
                requestUrl,
                cache.toLong(),
                forceRefresh
            )
            // fetchBody gives null when there is no response or the response has no body. That
            // case returns the unfilled weatherData instead of null.
            if (response == null) return weatherData
        } catch (e: Exception) {
            LogHelper.logException(e)
            return null
        }
        try {
            // A body without a properties object throws JSONException here, and the catch returns
            // null.
            val jsonObject = JSONObject(response.toString()).getJSONObject("properties")
            val forecastUrl = getStringOr(jsonObject, "forecast", "")
            // The key for the hourly URL comes from a constant. A missing key leaves the empty
            // default, which ends the load below.
            val forecastHourlyUrl = getStringOr(jsonObject, wCrkkdncPWGh.ITBjpRIqVS, "")
            val forecastGridDataUrl = getStringOr(jsonObject, "forecastGridData", "")
            // Only the daily and hourly URLs are required. An empty grid-data URL is still passed
            // to parseGridData.
            if (forecastUrl.isEmpty() || forecastHourlyUrl.isEmpty()) {
                return null
            }
            // Daily parsing comes first because it creates the forecast conditions and sets the
            // location timezone from its first period. Its false result (a null body) ends the
            // load with null.
            if (!parseDailyForecast(forecastUrl)) return null
            if (!parseHourlyForecast(forecastHourlyUrl)) return null
            // parseGridData throws NwsParserException on failure, which the catch below turns into
            // a null result. fillCurrentCondition catches its own errors and does not stop the
            // load.
            parseGridData(forecastGridDataUrl)
            fillCurrentCondition()
            // see if we need to set the max temp for the first condition
            if (weatherData.firstForecastCondition != null && weatherData.firstForecastCondition.tempMaxCelsius == -1000f) {
                // -1000 is the marker parseDailyForecast sets for a temperature no period gave.
                // The first day lacks a max when the feed opens with a night period, because that
                // period opens the day but sets only its min.
                if (location != null &&
                    location!!.weatherData != null &&
                    (location!!.weatherData.forecastConditions[0] as WeatherForecastConditionV2).localDate == weatherData.forecastConditions[0].localDate
                ) {
                    // The same day already stored on the location wins over the hourly estimate.
                    // This reads forecastConditions[0] of the stored data, so an empty stored list
                    // throws and the load returns null.
                    weatherData.firstForecastCondition.tempMaxCelsius =
                        (location!!.weatherData.forecastConditions[0] as WeatherForecastConditionV2).tempMaxCelsius
                } else {
                    // from hourly
                    val hourlyConditions: ArrayList<WeatherHourlyCondition?> =
                        hourlyForDate(
                            weatherData.firstForecastCondition.localDate,
                            weatherData.getDetailedCondition(0).hourlyConditions
                        )
                    // Otherwise the warmest hourly row on that date supplies the max. Hourly
                    // temperatures are written as whole-number strings, so toInt parses them; rows
                    // at 18, 21 and 20 give 21.
                    var temp = -1000
                    for (hc in hourlyConditions) {
                        if (hc!!.tempCelsius.toInt() > temp) temp = hc.tempCelsius.toInt()
                    }
                    // If no hourly row falls on that date, temp stays -1000 and the marker stays
                    // in place.
                    if (temp != -1000) {
                        weatherData.firstForecastCondition.tempMaxCelsius = temp.toFloat()
                    }
                }
            }

            // see if we need to set the min temp for the last condition
            if (weatherData.lastForecastCondition != null && weatherData.lastForecastCondition.tempMinCelsius == -1000f) {
                // from hourly
                val hourlyConditions: ArrayList<WeatherHourlyCondition?> =
                    hourlyForDate(
                        weatherData.lastForecastCondition.localDate,
                        weatherData.getDetailedCondition(0).hourlyConditions
                    )
                // The last day lacks a min when the feed ends on a day period, since only a night
                // period sets the min. Its min comes from the coldest hourly row on that date:
                // rows at 9, 4 and 6 give 4. With no rows on that date, temp stays 1000 and the
                // marker stays.
                var temp = 1000
                for (hc in hourlyConditions) {
                    if (hc!!.tempCelsius.toInt() < temp) temp = hc.tempCelsius.toInt()
                }
                if (temp != 1000) {
                    weatherData.lastForecastCondition.tempMinCelsius = temp.toFloat()
                }
            }
        } catch (e: Exception) {
            LogHelper.logException(e)
            return null
        }
        return weatherData
    }

    // fetches the content from the provided URL using the provided web service
    fun fetchBody(
        webservice: WebService,
        requestUrl: String,
        cache: Long,
        forceRefresh: Boolean
    ): StringBuilder? {
        // Stays null when getResponse returns null or a successful response has no body. Callers
        // read null as no data, not as an error.
        var body: StringBuilder? = null

        try {
            val usedServerKey = WeatherServers.getServerKey(2)
            val headers: MutableMap<String, String?> = HashMap()
            // Every request carries the userAgent field, so it must be set before the first call.
            headers["User-Agent"] = userAgent

            val response = webservice.getResponse(
                requestUrl,
                cache,
                "network_weather",
                usedServerKey,
                forceRefresh,
                headers
            )

            var `is`: InputStream? = null
            if (response != null) {
                // A non-success status throws with the HTTP code and message. The outer catch
                // treats it like any other failure, so error statuses are retried as well.
                if (response.raw().isSuccessful) {
                    if (response.body() != null) `is` =
                        (response.body() as ResponseBody).byteStream()
                } else {
                    throw NwsParserException(
                        "error code: " + response.raw().code,
                        Exception(response.raw().message)
                    )
                }
            }

            if (`is` != null) {
                body = StringBuilder()
                val isr = InputStreamReader(`is`)
                try {
                    // Reads in 36864-char chunks and appends only the filled part of the buffer.
                    // InputStreamReader without a charset decodes with the platform default.
                    val buffer = CharArray(36864)
                    var read: Int
                    while ((isr.read(buffer).also { read = it }) != -1) body.appendRange(buffer, 0, read)
                } finally {
                    `is`.close()
                    isr.close()
                }
            }
            return body
        } catch (e: Exception) {
            // Each failure takes one retry, sleeps retryDelayMillis on the calling thread and
            // calls itself again. With retryCount 3 and every attempt failing, there are four
            // attempts before NwsParserException carrying the URL is thrown. retryCount is then 0
            // for the rest of the load.
            if (retryCount > 0) {
                retryCount--
                Thread.sleep(retryDelayMillis)
                return fetchBody(webservice, requestUrl, cache, forceRefresh)
            } else {
                throw NwsParserException(requestUrl, e)
            }
        }
    }

    /**
     * Turns the daily periods list into forecast conditions, one per day, pairing each day period
     * with the night period that follows it. Returns true once a body was parsed, even with no
     * periods, and false for a null body. Any exception, including the one fetchBody throws, is
     * wrapped in NwsParserException with the URL.
     */
    fun parseDailyForecast(requestUrl: String): Boolean {
        try {
            val response = fetchBody(webService!!, requestUrl, cacheTime.toLong(), forceRefresh)
            if (response != null) {
                val jsonObj = JSONObject(response.toString()).getJSONObject("properties")
                val jsonArray = jsonObj.getJSONArray("periods")
                var wfc: WeatherForecastConditionV2? = null
                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray.getJSONObject(i)
                    // A period without a name defaults to overnight, so the check below skips it.
                    val name = getStringOr(item, "name", "overnight")

                    // rules:
                    //  - if name = "xxxNight", fill the night values of the current item
                    //  - otherwise, or if wfc is null, create a new one, to add sunrise and sunset data
                    //  - if name = "overnight", ignore this item
                    if (name.equals("overnight", ignoreCase = true)) {
                        continue
                    }
                    // Any name containing night, such as Tonight or Monday Night, counts as a
                    // night period; lowercasing makes the check case-insensitive.
                    val isNightCondition = name.lowercase(Locale.getDefault()).contains("night")
                    val startDateTime = getStringOr(item, "startTime", "")
                    val dt = localDateOf(startDateTime)
                    // A day period always opens a new condition; a night period opens one only
                    // when none exists yet. For Tonight, Monday, Monday Night, Tuesday this gives
                    // three conditions: the first with only a min, Monday with max and min, and
                    // Tuesday with only a max.
                    val opened = !isNightCondition || wfc == null
                    if (opened) {
                        if (wfc == null) {
                            // Runs only for the first opened condition. These are the three
                            // characters before the last three of startTime, the hour part of its
                            // UTC offset: a time ending in -05:00 gives -05.
                            val tzOffset = startDateTime.substring(
                                startDateTime.length - 6,
                                startDateTime.length - 3
                            )
                            weatherData.currentCondition.timezoneNormalized =
                                TimezoneUtilities.normalizeTimezone(
                                    tzOffset
                                )
                            // The location timezone is replaced with the normalized value here,
                            // and parseGridData later matches hours using it.
                            location!!.timezoneNormalized = weatherData.currentCondition.timezoneNormalized
                            location!!.timezone = location!!.timezoneNormalized
                        }
                        wfc = WeatherForecastConditionV2()

                        // -1000 marks a temperature no period supplied. loadWeather later fills a
                        // missing first max or last min from it.
                        wfc.tempMaxCelsius = -1000f
                        wfc.tempMinCelsius = -1000f

                        weatherData.forecastConditions.add(wfc)
                        wfc.localDate = dt
                        BaseWeatherUtilities.updateForLocation(
                            wfc,
                            location!!.latitude,
                            location!!.longitude,
                            location!!.timezone
                        )
                    }
                    if (isNightCondition) {
                        // Converts Fahrenheit to Celsius in integer arithmetic, truncating toward
                        // zero: 75 gives 43*5/9 = 23, and 30 gives -10/9 = -1.
                        requireNotNull(wfc).tempMinCelsius =
                            ((getIntValue(item, "temperature") - 32) * 5 / 9).toFloat()
                    } else {
                        requireNotNull(wfc).tempMaxCelsius =
                            ((getIntValue(item, "temperature") - 32) * 5 / 9).toFloat()
                    }
                    // The day's own values come from its day period; a night period that follows
                    // keeps them and gives only the night values. A day opened by a night period
                    // takes that period's values.
                    if (opened) {
                        // Reads the precipitation probability under a key from a constant. A
                        // missing or non-object entry gives 0 through JSONException.
                        try {
                            val po = item.getJSONObject("probabilityOfPrecipitation")
                            requireNotNull(wfc).precipitationProb = "" + getIntValue(po, XgRRcpVHMAaUs.UBJbfEZuTV)
                        } catch (e: JSONException) {
                            wfc!!.precipitationProb = "0"
                        }

                        // The daily dew point is not computed; it is set to 0.
                        requireNotNull(wfc).dewPointCelsius = "0"
                        // Unlike the block above, any exception here, not only JSONException,
                        // falls back to 0 humidity.
                        try {
                            val ro = item.getJSONObject("relativeHumidity")
                            requireNotNull(wfc).humidity = "" + getIntValue(ro, XgRRcpVHMAaUs.UBJbfEZuTV)
                        } catch (_: Exception) {
                            wfc!!.humidity = "0"
                        }
                        // Speed text is converted by mphToKmh; text it cannot parse gives 0.
                        requireNotNull(wfc).windSpeedKmph =
                            "" + mphToKmh(getStringOr(item, "windSpeed", "0"))
                        // Direction text, read under a key from a constant with N as the default,
                        // is stored both as degrees from windDirectionDegrees and as the raw text.
                        requireNotNull(wfc).windDir =
                            "" + windDirectionDegrees(
                                getStringOr(
                                    item,
                                    ALuwYLcNEMQ.QboWSrLVzoRpCI, "N"
                                )
                            )
                        requireNotNull(wfc).windShort = getStringOr(item, ALuwYLcNEMQ.QboWSrLVzoRpCI, "N")
                        requireNotNull(wfc).description = getStringOr(item, "shortForecast", "Clear")
                        // conditionIdFor returns 0 for a description it does not map. Such days
                        // get id 1 and, when the text is not blank, a logged
                        // NwsUnavailableConditionException.
                        val conditionId = WeatherConditions.conditionIdFor(requireNotNull(wfc).description)
                        if (conditionId != 0) {
                            requireNotNull(wfc).conditionId = conditionId
                        } else {
                            requireNotNull(wfc).conditionId = 1
                            if (wfc.description.trim { it <= ' ' }.isNotEmpty()) {
                                LogHelper.withMessage("unavailable, desc=" + wfc.description)
                                    .log(NwsUnavailableConditionException())
                            }
                        }
                    }
                    if (isNightCondition) {
                        requireNotNull(wfc).descriptionNight =
                            getStringOr(item, "shortForecast", "Clear")
                    }
                    // Reassigned on every period, so a following night period sets the condition's
                    // date and weekday from its own start time. For a night that starts the same
                    // evening, these stay unchanged.
                    wfc!!.localDate = dt
                    // DAY_OF_WEEK runs from 1 for Sunday to 7. The value stays 0 when startTime is
                    // missing or is the text null.
                    var dayOfWeek = 0
                    if (startDateTime != "" && startDateTime != "null") {
                        val cal = Calendar.getInstance()
                        cal.timeInMillis = parseTimeMillis(startDateTime)
                        dayOfWeek = cal[Calendar.DAY_OF_WEEK]
                    }
                    wfc.dayofWeekInt = dayOfWeek
                    wfc.dayofWeek = BaseWeatherUtilities.getWeekdayName(wfc.dayofWeekInt)
                    wfc.weekday = wfc.dayofWeek
                    // Detailed text goes to either the night field or the day field, so a day and
                    // night pair fills both.
                    if (isNightCondition) {
                        requireNotNull(wfc).wordedForecastNight =
                            getStringOr(item, "detailedForecast", "Clear")
                    } else {
                        requireNotNull(wfc).wordedForecast =
                            getStringOr(item, "detailedForecast", "Clear")
                    }
                }
                return true
            }
        } catch (e: Exception) {
            throw NwsParserException(requestUrl, e)
        }
        return false
    }

    /**
     * Maps the 16 compass-point abbreviations to fixed degree values, which are not exact
     * multiples of 22.5 (N gives 5, S gives 190). Matching is case-sensitive, and any other text,
     * including an empty string, gives 0.
     */
    fun windDirectionDegrees(windDirectionShort: String): Int {
        return when (windDirectionShort) {
            "N" -> 5
            "NNE" -> 30
            "NE" -> 50
            "ENE" -> 70
            "E" -> 100
            "ESE" -> 120
            "SE" -> 140
            "SSE" -> 160
            "S" -> 190
            "SSW" -> 210
            "SW" -> 230
            "WSW" -> 250
            "W" -> 280
            "WNW" -> 300
            "NW" -> 320
            "NNW" -> 340
            else -> 0
        }
    }

    /**
     * Converts a speed text in mph to whole km/h, truncating. After the unit is replaced and the
     * text lowercased, it splits on to: a single number such as 10 gives 16, and a range such as
     * 10 to 20 is averaged to 15 and gives 24. Only the first two parts are used, and text that
     * fails to parse, such as 7.5, leaves 0.
     */
    fun mphToKmh(v: String): Int {
        var result = 0
        try {
            val strArray = v.replace("mph", XgRRcpVHMAaUs.UOCPlkY).trim()
                .lowercase(Locale.getDefault()).split("to".toRegex()).dropLastWhile { it.isEmpty() }
            if (strArray.size == 1) {
                result = (strArray[0].trim().toInt() * 1.60934).toInt()
            } else if (strArray.size > 1) {
                result =
                    ((strArray[0].trim().toInt() + strArray[1].trim().toInt()) / 2f * 1.60934f).toInt()
            }
        } catch (_: NumberFormatException) {
        }
        return result
    }

    /**
     * Appends one hourly row per period, in feed order, to detailed condition 0, creating that
     * condition when the list is empty. Returns true once a body was parsed and false for a null
     * body. Any exception is wrapped in NwsParserException with the URL.
     */
    fun parseHourlyForecast(requestUrl: String): Boolean {
        try {
            val response = fetchBody(webService!!, requestUrl, cacheTime.toLong(), forceRefresh)
            if (response != null) {
                val jsonObj = JSONObject(response.toString()).getJSONObject("properties")
                val jsonArray = jsonObj.getJSONArray("periods")
                if (weatherData.detailedConditions.size == 0) {
                    weatherData.detailedConditions.add(WeatherDetailedConditionV2())
                }
                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray.getJSONObject(i)
                    val h = WeatherHourlyCondition()
                    weatherData.getDetailedCondition(0).hourlyConditions.add(h)
                    val startDateTime = getStringOr(item, "startTime", "")

                    // local date and time
                    h.localDate = compactDate(startDateTime)
                    // The hour comes from characters 11 to 13 of startTime, the local wall-clock
                    // hour. A short or missing startTime leaves hour 0.
                    var hour = 0
                    try {
                        hour = startDateTime.substring(11, 13).toInt()
                    } catch (_: Exception) {
                    }
                    h.localTime = hour

                    // temperature
                    h.tempCelsius = "" + (getIntValue(item, "temperature") - 32) * 5 / 9

                    // precipitation probability (then accumulation)
                    try {
                        // A missing object gives 0 through JSONException. precipitationMM starts
                        // empty, and parseGridData may fill it later.
                        val po = item.getJSONObject("probabilityOfPrecipitation")
                        h.precipitationProb = "" + getIntValue(po, "value")
                    } catch (e: JSONException) {
                        h.precipitationProb = "0"
                    }
                    h.precipitationMM = ""

                    // relative humidity
                    try {
                        val ro = item.getJSONObject("relativeHumidity")
                        h.humidity = "" + getIntValue(ro, "value")
                    } catch (e: JSONException) {
                        h.humidity = "0"
                    }

                    // dew point
                    h.dewPointCelsius =
                        "" + BaseWeatherUtilities.calculateDewPoint(h.tempCelsius, h.humidity)

                    // wind speed
                    h.windSpeedKmph = "" + mphToKmh(getStringOr(item, "windSpeed", "0"))

                    // wind direction
                    h.windShort = getStringOr(item, "windDirection", "N")
                    // Degrees are derived from the stored direction text, so both fields always
                    // agree.
                    h.windDir = "" + windDirectionDegrees(h.windShort)

                    // wind chill, heat index and feels like
                    var windChill: Float
                    try {
                        windChill = h.tempCelsius.toFloat()
                        val windSpeed = h.windSpeedKmph.toFloat()
                        // wind chill only applies to cold and windy conditions, otherwise it is the temperature
                        if (windChill <= 10f && windSpeed >= 4.8 && windSpeed <= 110f) {
                            // Converts to Fahrenheit and mph, applies the wind chill index
                            // formula, then converts back. For 0 °C and 20 km/h this is 32 °F and
                            // 12.43 mph, with V^0.16 ≈ 1.497, giving about 22.6 °F, roughly -5.2
                            // °C.
                            val tempF = windChill * 1.8 + 32
                            val windMph = windSpeed * 0.621371
                            windChill = ((tempF * 0.4275 * windMph.pow(0.16) +
                                    (0.6215 * tempF + 35.74 - windMph.pow(0.16) * 35.75) - 32) * 0.55556).toFloat()
                        }
                    } catch (_: NumberFormatException) {
                        // An unparsable temperature or speed gives a wind chill of 0.
                        windChill = 0f
                    }
                    h.windChillCelsius = "" + windChill
                    h.heatIndex = BaseWeatherUtilities.calculateHeatIndex(h.tempCelsius, h.humidity)
                    // Feels-like starts as the heat index and switches to the wind chill only when
                    // the two round to different values, which requires the formula above to have
                    // run. In the example above, -5 against 0 picks the wind chill.
                    var tempValue = h.heatIndex
                    try {
                        if (h.tempCelsius.toFloat().roundToInt() != h.windChillCelsius.toFloat()
                                .roundToInt()
                        )
                            tempValue = h.windChillCelsius
                    } catch (_: NumberFormatException) {
                    }

                    h.feelsLikeCelsius = tempValue

                    // Unmapped descriptions get id 1, as in the daily step, and a non-empty one is
                    // logged.
                    h.description = getStringOr(item, "shortForecast", "Clear")
                    val conditionId = WeatherConditions.conditionIdFor(h.description)
                    if (conditionId != 0) {
                        h.conditionId = conditionId
                    } else {
                        h.conditionId = 1
                        if (h.description.isNotEmpty()) {
                            LogHelper.withMessage("unavailable, desc=" + h.description)
                                .log(NwsUnavailableConditionException())
                        }
                    }
                    // Pressure, UV and gusts are fixed values here, not read from the period.
                    // parseGridData may later replace windGustKmph.
                    h.pressureMb = "1050"
                    h.pressureCityLevelMb = "1050"
                    h.uvIndex = "0"
                    h.windGusts = "0" // gust values are in separate gridded data
                    h.windGustKmph = "0"
                }
                return true
            }
        } catch (e: Exception) {
            throw NwsParserException(requestUrl, e)
        }
        return false
    }

    /**
     * Reads four gridded series (sky cover, precipitation, wind gust and visibility) and copies
     * each entry's value onto every hourly row its validTime covers. Rows are found with
     * findHourlyConditionIndex using the location timezone, so parseDailyForecast must have run,
     * and an index outside the list is skipped. A null body returns without changes, a missing
     * series object aborts with NwsParserException, and a bad entry or hour is logged with Timber
     * and skipped.
     */
    fun parseGridData(requestUrl: String) {
        try {
            val response = fetchBody(webService!!, requestUrl, cacheTime.toLong(), forceRefresh)
            if (response == null) return
            val rootValues = JSONObject(response.toString())
            val properties = rootValues.getJSONObject("properties")
            val hourlyConditions = weatherData.getDetailedCondition(0).hourlyConditions

            // cloud cover
            val arrayValues =
                properties.getJSONObject("skyCover").getJSONArray("values")
            for (i in 0 until arrayValues.length()) {
                try {
                    val valueJsonObject = arrayValues.getJSONObject(i)
                    val value = valueJsonObject.getString("value")
                    // parseValidTime gives the entry's first hour and parseForecastHours how many
                    // hours it spans. After each hour, addOneHour moves to the next, so an entry
                    // spanning 3 hours fills three consecutive rows.
                    var firstLocalDate =
                        NwsUtils.parseValidTime(valueJsonObject.getString("validTime"))

                    // add the value to as many local date hours as specified
                    val hours = NwsUtils.parseForecastHours(valueJsonObject.getString("validTime"))
                    for (j in 0 until hours) {
                        try {
                            val index = NwsUtils.findHourlyConditionIndex(
                                weatherData.getDetailedCondition(0).hourlyConditions,
                                firstLocalDate,
                                location!!.timezone
                            )
                            if (index < hourlyConditions.size && index >= 0) {
                                hourlyConditions[index].cloudCover = value
                            }
                            firstLocalDate = NwsUtils.addOneHour(firstLocalDate)
                        } catch (e: Exception) {
                            Timber.e("NWS skyCover localDate: %s", firstLocalDate)
                        }
                    }
                } catch (e: Exception) {
                    Timber.e("NWS skyCover localDate: %s", e)
                }
            }

            // precipitation
            val arrayValues1 =
                properties.getJSONObject("quantitativePrecipitation").getJSONArray("values")
            for (i in 0 until arrayValues1.length()) {
                try {
                    val valueJsonObject = arrayValues1.getJSONObject(i)
                    // Stored as the text the grid gives, with no unit conversion.
                    val value = valueJsonObject.getString("value")
                    var firstLocalDate =
                        NwsUtils.parseValidTime(valueJsonObject.getString("validTime"))

                    // add the value to as many local date hours as specified
                    val hours = NwsUtils.parseForecastHours(valueJsonObject.getString("validTime"))
                    for (j in 0 until hours) {
                        try {
                            val index = NwsUtils.findHourlyConditionIndex(
                                hourlyConditions,
                                firstLocalDate,
                                location!!.timezone
                            )
                            if (index < hourlyConditions.size && index >= 0) {
                                hourlyConditions[index].precipitationMM = value
                            }
                            firstLocalDate = NwsUtils.addOneHour(firstLocalDate)
                        } catch (e: Exception) {
                            Timber.e("NWS quantitativePrecipitation localDate: %s", firstLocalDate)
                        }
                    }
                } catch (e: Exception) {
                    Timber.e("NWS quantitativePrecipitation localDate: %s", e)
                }
            }

            // wind gust
            val arrayValues2 =
                properties.getJSONObject("windGust").getJSONArray("values")
            for (i in 0 until arrayValues2.length()) {
                try {
                    val valueJsonObject = arrayValues2.getJSONObject(i)
                    // Stored as given, with no conversion, into windGustKmph, replacing the 0 set
                    // by parseHourlyForecast.
                    val value = valueJsonObject.getString("value")
                    var firstLocalDate =
                        NwsUtils.parseValidTime(valueJsonObject.getString("validTime"))

                    // add the value to as many local date hours as specified
                    val hours = NwsUtils.parseForecastHours(valueJsonObject.getString("validTime"))
                    for (j in 0 until hours) {
                        try {
                            val index = NwsUtils.findHourlyConditionIndex(
                                hourlyConditions,
                                firstLocalDate,
                                location!!.timezone
                            )
                            if (index < hourlyConditions.size && index >= 0) {
                                hourlyConditions[index].windGustKmph = value
                            }
                            firstLocalDate = NwsUtils.addOneHour(firstLocalDate)
                        } catch (e: Exception) {
                            Timber.e("NWS windGust localDate: %s", firstLocalDate)
                        }
                    }
                } catch (e: Exception) {
                    Timber.e("NWS windGust localDate: %s", e)
                }
            }

            // visibility
            val numberFormatter: NumberFormat = DecimalFormat("#.#")
            val arrayValues3 =
                properties.getJSONObject("visibility").getJSONArray("values")
            for (i in 0 until arrayValues3.length()) {
                try {
                    val valueJsonObject = arrayValues3.getJSONObject(i)
                    val value = valueJsonObject.getString("value")
                    var firstLocalDate =
                        NwsUtils.parseValidTime(valueJsonObject.getString("validTime"))

                    // add the value to as many local date hours as specified
                    val hours = NwsUtils.parseForecastHours(valueJsonObject.getString("validTime"))
                    for (j in 0 until hours) {
                        try {
                            val index = NwsUtils.findHourlyConditionIndex(
                                hourlyConditions,
                                firstLocalDate,
                                location!!.timezone
                            )
                            // Divides by 1000 after swapping a comma for a dot, then formats to at
                            // most one decimal with the default locale's separator: 16090 becomes
                            // 16.09 and then 16.1. A value of exactly 0 stays 0. This runs before
                            // the range check, so an unparsable value is logged once for each
                            // hour.
                            val vis =
                                if (value != "0") "" + numberFormatter.format((value.replace(
                                    ",",
                                    "."
                                ).toFloat() / 1000.0f).toDouble()) else "0"
                            if (index < hourlyConditions.size && index >= 0) {
                                hourlyConditions[index].visibilityKm = vis
                            }
                            firstLocalDate = NwsUtils.addOneHour(firstLocalDate)
                        } catch (e: Exception) {
                            Timber.e("NWS visibility localDate: %s", firstLocalDate)
                        }
                    }
                } catch (e: Exception) {
                    Timber.e("NWS visibility localDate: %s", e)
                }
            }
        } catch (e: Exception) {
            throw NwsParserException(requestUrl, e)
        }
    }

    /**
     * Copies hourly row 0 and the first forecast day into the current condition, and blanks fields
     * this feed does not supply. It needs both lists filled; without them the exception is printed
     * and the current condition keeps whatever was set before the failure.
     */
    fun fillCurrentCondition() {
        try {
            val currentConditions = weatherData.currentCondition
            val firstForecastCondition = weatherData.firstForecastCondition
            val hc = weatherData.getDetailedCondition(0).getHourlyCondition(0)
            currentConditions.localDate = hc.localDate
            currentConditions.conditionId = hc.conditionId
            currentConditions.description = hc.description
            currentConditions.dayofWeek = ""
            // Copies, so the current condition shares no Calendar objects with the first forecast
            // day; a time that day lacks (a moonrise or moonset) stays null.
            currentConditions.sunrise = firstForecastCondition.sunrise?.copy()
            currentConditions.sunset = firstForecastCondition.sunset?.copy()
            currentConditions.moonrise = firstForecastCondition.moonrise?.copy()
            currentConditions.moonset = firstForecastCondition.moonset?.copy()
            currentConditions.iconURL = ""
            currentConditions.moonPhase = ""
            currentConditions.moonPhaseDesc = ""
            // Joins speed, kmph and the direction text, for example 24 kmph NW.
            currentConditions.windConditionKmph = hc.windSpeedKmph + " kmph " + hc.windShort
            currentConditions.observation_city = ""
            currentConditions.observation_city_name = ""
            currentConditions.observation_location = ""
            currentConditions.uvIndex = ""
            currentConditions.pressureTendency = ""
            currentConditions.barometer = ""
            try {
                // Characters up to the space are trimmed before parsing. A failure sets 0 and logs
                // the bad text.
                currentConditions.tempCelsius = hc.tempCelsius.trim { it <= ' ' }.toFloat()
            } catch (e: NumberFormatException) {
                currentConditions.tempCelsius = 0f
                LogHelper.withMessage("temp = '" + hc.tempCelsius + "'")
                    .log(NwsParserException("temp = '" + hc.tempCelsius + "'", e))
            }
            currentConditions.humidity = hc.humidity
            try {
                // If the dew point calculation throws, the temperature itself is used as the dew
                // point.
                currentConditions.dewPointCelsius = "" + BaseWeatherUtilities.calculateDewPoint(
                    currentConditions.tempCelsius, currentConditions.humidity
                )
            } catch (_: Exception) {
                currentConditions.dewPointCelsius = "" + currentConditions.tempCelsius
            }
            currentConditions.windSpeedKmph = hc.windSpeedKmph
            currentConditions.windDir = hc.windDir
            currentConditions.windShort = hc.windShort
            currentConditions.windGustKmph = hc.windGustKmph
            currentConditions.windLong = ""
            currentConditions.pressureMb = hc.pressureMb
            currentConditions.pressureCityLevelMb = hc.pressureCityLevelMb
            currentConditions.pressureTendency = ""
            currentConditions.visibility = hc.visibilityKm
            currentConditions.uvIndex = hc.uvIndex
            // Uses the wind chill unless it rounds to the same value as the temperature, in which
            // case it uses the heat index. An unparsable value also picks the heat index, which
            // matches the choice made in the hourly step.
            var temp = hc.windChillCelsius
            try {
                if (hc.tempCelsius.toFloat().roundToInt() == hc.windChillCelsius.toFloat()
                        .roundToInt()
                ) temp = hc.heatIndex
            } catch (_: NumberFormatException) {
                temp = hc.heatIndex
            }
            currentConditions.feelsLikeCelsius = temp
            // The normalized timezone set during daily parsing was already copied to the location,
            // so clearing it here leaves the location's value intact.
            currentConditions.timezoneNormalized = ""
            currentConditions.skyDesc = "15"
            currentConditions.sky = ""
            currentConditions.precipitationProb = hc.precipitationProb
            currentConditions.precipitationMM = hc.precipitationMM
            currentConditions.temperature = ""
            currentConditions.moonPercentIlluminated = ""
            currentConditions.moonAge = ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Returns a new list of the rows whose localDate exactly equals the given yyMMdd text. The
         * result is empty when none match, and the input list is not changed.
         */
        fun hourlyForDate(
            date: String,
            list: ArrayList<WeatherHourlyCondition>
        ): ArrayList<WeatherHourlyCondition?> {
            val result = ArrayList<WeatherHourlyCondition?>()
            for (item in list) {
                if (item.localDate == date) {
                    result.add(item)
                }
            }
            return result
        }

        /**
         * Builds a time from fixed character positions of text shaped yyyy-MM-ddTHH:mm, zeroing
         * seconds. The UTC offset is ignored and the fields are read in the device's default
         * timezone, so a time ending T18:30:00-05:00 gives hour 18 and minute 30. Empty or null
         * text gives the current time, and a shorter text throws StringIndexOutOfBoundsException
         * to the caller.
         */
        fun parseTimeMillis(strDate: String): Long {
            val cal = Calendar.getInstance()
            if (strDate == "" || strDate == "null") return cal.timeInMillis
            cal[Calendar.YEAR] = strDate.substring(0, 4).toInt()
            cal[Calendar.MONTH] = strDate.substring(5, 7).toInt() - 1
            cal[Calendar.DAY_OF_MONTH] = strDate.substring(8, 10).toInt()
            cal[Calendar.HOUR_OF_DAY] = strDate.substring(11, 13).toInt()
            cal[Calendar.MINUTE] = strDate.substring(14, 16).toInt()
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            return cal.timeInMillis
        }

        /**
         * Reads the value as text through getStringOr and parses it with toInt. A missing key
         * gives 0, and so does a decimal text such as 12.5, through the swallowed exception.
         */
        fun getIntValue(jsonObject: JSONObject, key: String): Int {
            val defaultValue = "0"
            val value = getStringOr(jsonObject, key, defaultValue)
            var result = 0
            try {
                if (jsonObject.has(key)) {
                    val tempKey = key.replace(".", ",")
                    if (tempKey.indexOf(",") > 0) {
                        val arr = tempKey.split(",".toRegex()).toTypedArray()
                        arr[0]
                    }
                    result = value.toInt()
                }
            } catch (_: Exception) {
            }
            return result
        }

        /**
         * Formats the wall-clock date of the text as yyMMdd through parseTimeMillis. Null, empty
         * or the text null gives today's date.
         */
        fun localDateOf(dateTime: String?): String {
            val cal = Calendar.getInstance()
            val input = dateTime ?: ""
            if (input == "" || input == "null") return SimpleDateFormat(
                "yyMMdd",
                Locale.ENGLISH
            ).format(cal.time)

            cal.timeInMillis = parseTimeMillis(input)
            return SimpleDateFormat("yyMMdd", Locale.ENGLISH).format(cal.time)
        }

        /**
         * Returns the default when the key is missing, when getString returns null, or when the
         * value is the text null. A JSONException is printed and also leaves the default.
         */
        fun getStringOr(
            jsonObject: JSONObject,
            key: String,
            defaultString: String
        ): String {
            var value = defaultString
            try {
                if (jsonObject.has(key)) {
                    value = jsonObject.getString(key)
                    if (value == null) {
                        value = defaultString
                    } else if (value == "null") {
                        value = defaultString
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return value
        }

        /**
         * Cuts yyMMdd straight from text shaped yyyy-MM-dd, taking characters 2-4 for the year,
         * 5-7 for the month and 8-10 for the day. A text too short for that falls back to
         * formatting the current time with a pattern from a constant.
         */
        fun compactDate(yyyy_MM_dd: String): String {
            try {
                return (yyyy_MM_dd.substring(2, 4)
                        + yyyy_MM_dd.substring(5, 7)
                        + yyyy_MM_dd.substring(8, 10))
            } catch (e: Exception) {
                return SimpleDateFormat(
                    gAtQVrqjxmu.opTNLcCWVlRYN,
                    Locale.US
                ).format(Calendar.getInstance().time)
            }
        }
    }
}
