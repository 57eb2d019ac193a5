/*
 * Fetches a weather JSON document for a location through the shared web service and turns it into
 * a WeatherDataV2 with current, daily and hourly conditions. loadWeather builds the request URL,
 * requestJson downloads and syntax-checks the body, and parseWeatherData passes the "cc",
 * "location", "daily" and "hourly" sections to their own parse methods. That order matters: each
 * daily entry can write sun and moon times into the current condition, and the first hourly entry
 * copies its day fields from the first daily entry. The fields astroDataSet and lastVisibilityKm
 * carry state between calls within one parse and are reset when it starts, so two parses running
 * at once on one instance would share them. Companion helpers read optional string fields and turn
 * the feed's date and time strings into Calendar values or yyMMdd codes.
 */
package com.zalrotra.weather.parsers.foreca

import android.content.Context
import com.zalrotra.common.roundCoordinates
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.common.network.WebService
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.common.weather.WeatherServers
import com.zalrotra.logger.LogHelper
import com.zalrotra.logger.LoggerBranch
import com.zalrotra.weather.WeatherConditions
import com.zalrotra.weather.base.TimezoneUtilities
import com.zalrotra.weather.data.WeatherCurrentConditionV2
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weather.data.WeatherDetailedConditionV2
import com.zalrotra.weather.data.WeatherForecastConditionV2
import com.zalrotra.weather.data.WeatherHourlyCondition
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import org.json.JSONException
import org.json.JSONObject
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * baseUrl is used as a prefix that "lat=" is appended to directly, so it must already end with the
 * query separator. serviceId and authKey go into every request.
 */
class ForecaWeatherParser(

    val webService: WebService,

    val context: Context,
    val serviceId: Int,
    val baseUrl: String,
    val authKey: String) {

    /**
     * Only ever formats whole kilometres (a Long), so the "#.#" pattern never prints a decimal
     * part here.
     */
    val visibilityFormat = DecimalFormat("#.#")
    /**
     * Ensures only the first daily entry of a parse copies its sun and moon times into the current
     * condition. parseWeatherData resets it.
     */
    var astroDataSet = false
    /**
     * Reset at the start of each parseWeatherData call. An hourly entry with a blank visibility
     * takes the value left by the previous hour of the same load.
     */
    var lastVisibilityKm = ""

    /**
     * Returns null when the request fails or any exception is thrown. Otherwise it returns the
     * parsed data, which may be partly empty if sections were missing.
     */
    fun loadWeather(location: MyManualLocation, cached : Boolean): WeatherDataV2? {

        // Declared outside the try so the catch block can attach whatever body was received to the
        // log.
        var response: StringBuilder? = null
        return try {
            // Rounds to two decimals, so nearby locations produce the same URL and can share a
            // cached response.
            val coords = roundCoordinates(2, location.latitude, location.longitude)

            // Commas are replaced because a locale with a decimal comma would render 60.17 as
            // "60,17", which the query would not read as a number.
            val serverUrl =
                baseUrl.plus(
                    "lat=${coords.first.toString().replace(",", ".")}&" +
                            "lon=${coords.second.toString().replace(",", ".")}"
                )

            val serverUrl1 = serverUrl.plus("&units=metrickmh")
            // Spaces are encoded after the whole URL is assembled, so a space in baseUrl or
            // authKey is covered as well.
            val serverUrl2 = serverUrl1.plus("&auth=${authKey}")
                .replace(" ", "%20")

            response = requestJson(serverUrl2, cached)

            // parse weather data
            if (response != null) {
                parseWeatherData(response, location)
            } else null

        } catch (e: Exception) {
            // The raw response is logged with the exception to help trace parse failures. It is
            // "null" when the request itself threw or returned nothing.
            val params = mapOf("result" to (response?.toString() ?: "null"))
            LoggerBranch(params).logException(ForecaServerException(e))
            null
        }
    }

    /**
     * Returns the body only for a successful HTTP response whose text is syntactically valid JSON.
     * Every other outcome is logged (except the case noted below) and yields null.
     */
    fun requestJson(url: String, cached: Boolean): StringBuilder? {
        try {
            // The value passed as the timeout argument comes from WeatherServers.getServerName(7).
            val timeout = WeatherServers.getServerName(7)
            val response = webService.getResponse(url, serviceId.toLong(), "network_weather", timeout, cached)

            if (response != null && response.raw().isSuccessful) {
                // lines are joined without separators
                val builder: StringBuilder? = response.body()?.use { body ->
                    body.byteStream().bufferedReader().use { reader ->
                        val lines = StringBuilder()
                        // Joining without newlines is harmless for JSON, because line breaks are
                        // only whitespace between tokens.
                        reader.lineSequence().forEach { line -> lines.append(line) }
                        lines
                    }
                }

                if (builder != null) {
                    try {
                        // Gson is used only as a syntax check, so a truncated body is rejected
                        // here rather than failing later in org.json with a less specific error.
                        JsonParser.parseString(builder.toString())
                    } catch (e: JsonSyntaxException) {
                        LogHelper
                            .withMessage("foreca")
                            .log(IncompleteJsonException())
                        return null
                    }
                }

                // Null if the response had no body.
                return builder
            } else {
                if (response == null) {
                    return null
                }

                val msg = response.raw().message
                val code = response.raw().code

                // a 504 for an only-if-cached request is not logged
                if (code.toString() != "504" || !msg.contains("only-if-cached")) {
                    LogHelper
                        .withMessage("error code:$code msg:$msg")
                        .log(ForecaServerException(null))
                }

                return null
            }
        } catch (e: Exception) {
            LogHelper
                .withMessage("getJsonResult")
                .log(e)
        }
        return null
    }

    /**
     * Fills wd.currentCondition from the "cc" object. If "cc", "station" or "dt" is missing, the
     * JSONException is logged and the method returns early. When "cc" itself is missing,
     * currentCondition stays unset.
     */
    fun parseCurrentConditions(wd: WeatherDataV2, jsonData: JSONObject) {

        val currentObj: JSONObject
        try {
            // current conditions
            currentObj = jsonData.getJSONObject("cc")
            // A fresh object is created each time, so values from an earlier load never leak into
            // this one.
            wd.currentCondition = WeatherCurrentConditionV2()
            with(wd.currentCondition!!) {
                this.observation_city = currentObj.getString("station")
                this.observation_city_name = this.observation_city
                this.observation_location = this.observation_city
                dewPointCelsius = ""
                uvIndex = ""
                windGustKmph = ""
                pressureTendency = ""
                barometer = ""
                // Reduces the "dt" timestamp (yyyy-MM-ddTHH:mm) to a yyMMdd code through
                // formatDateCode.
                localDate = formatDateCode(currentObj.getString("dt"))
                // Sun and moon times are left null here. parseDailyForecast fills them from the
                // first daily entry.
                sunrise = null
                sunset = null
                moonrise = null
                moonset = null
                // The numeric "pw" code takes priority over the symbol "s". If it is not numeric
                // or is not in the table, code stays 0 and the symbol lookup is used instead.
                if (optString(currentObj, "pw", "") != "") {
                    var code = 0
                    try {
                        code = when (optString(currentObj, "pw", "").toInt()) {
                            19 -> 4
                            4 -> 37
                            5 -> 38
                            6, 7, 8 -> 35
                            40, 41, 42, 43, 44, 45, 46, 47 -> 36
                            48, 49 -> 36
                            127, 128, 129 -> 25
                            130, 131, 132 -> 36
                            133, 134, 135 -> 36
                            11, 12 -> 36
                            30, 31 -> 40
                            32, 33 -> 40
                            34, 35 -> 40
                            199 -> 43
                            220, 221 -> 35
                            209 -> 35
                            208 -> 35
                            207 -> 35
                            204 -> 35
                            243, 244 -> 36
                            245, 246 -> 36
                            249, 247, 248 -> 36
                            241, 242 -> 36
                            10 -> 34
                            110 -> 34
                            9 -> 40
                            206 -> 35
                            105, 104 -> 38
                            18 -> 22
                            else -> 0
                        }
                    } catch (nfe: NumberFormatException) { }
                    conditionId = code
                    if (code == 0) {
                        conditionId = ForecaConditions
                            .getConditionId(optString(currentObj, "s", ""))
                    }
                } else {
                    conditionId = ForecaConditions
                        .getConditionId(optString(currentObj, "s", ""))

                }
                // Parsed as Double, then truncated toward zero: "21.6" becomes 21.0f and "-3.7"
                // becomes -3.0f.
                tempCelsius =
                    optString(currentObj, "t", "0")
                        .toDouble()
                        .toInt().toFloat()
                feelsLikeCelsius =
                    optString(currentObj, "tf", "0")
                precipitationMM =
                    optString(currentObj, "pr", "0")
                precipitationProb = "0"
                uvIndex =
                    optString(currentObj, "uv", "0")
                // Normalises the speed to float text, so "12" becomes "12.0". Text that is not a
                // number becomes "0".
                try {
                    windSpeedKmph =
                        optString(currentObj, "ws", "0").toFloat().toString()
                } catch (nfe: NumberFormatException) {
                    windSpeedKmph = "0"
                }
                windShort = optString(currentObj, "wn", "")
                windDir =
                    optString(currentObj, "wd", "0")
                // With ws "12" and wn "NE", this gives "12.0 kmph NE".
                windConditionKmph =
                    "$windSpeedKmph kmph $windShort"
                windGustKmph = "0"
                humidity =
                    optString(currentObj, "rh", "0")
                pressureMb =
                    optString(currentObj, "p", "1010")
            }
        } catch (e: JSONException) {
            LogHelper
                .withMessage("current conditions")
                .log(e)
            return
        }

        // optString already returns the fallback on a missing key, so a missing "pa" yields "760"
        // rather than reaching the catch.
        try {
            wd.currentCondition!!.pressureCityLevelMb =
                optString(currentObj, "pa", "760")
        } catch (e: Exception) {
            wd.currentCondition!!.pressureCityLevelMb =
                wd.currentCondition!!.pressureMb
            e.printStackTrace()
        }
        try {
            // Converts whole metres to whole kilometres by integer division: "8500" gives 8 and a
            // missing value gives 1. A decimal string such as "8500.5" fails toInt and falls back
            // to "1".
            wd.currentCondition!!.visibility =
                optString(currentObj, "v", "1000")
                    .toInt()
                    .div(1000)
                    .toString()
        } catch (e: Exception) {
            wd.currentCondition!!.visibility = "1"
        }
        try {
            wd.currentCondition!!.dewPointCelsius =
                optString(currentObj, "dp", "")

            // conditions

            val isNight = optString(currentObj, "s", "")
                .lowercase(Locale.getDefault())
                .startsWith("n")

            wd.currentCondition!!.description =
                WeatherConditions.getConditionDescription(
                    context,
                    wd.currentCondition!!.conditionId,
                    isNight
                )
            wd.currentCondition!!.iconURL =
                optString(currentObj, "s", "")
            // Cleared here and set again in parseWeatherData from the "location" section.
            wd.currentCondition!!.timezoneNormalized = ""
        } catch (e: JSONException) {
            LogHelper
                .withMessage("current conditions")
                .log(e)
        }
    }

    /**
     * Appends one forecast day built from a "daily" element. day is the element's index and is
     * used to reach the previous day's moonrise. "dt" must be a yyyy-MM-dd string. Otherwise
     * parseDateMillis throws a non-JSON exception, which the JSONException handlers in
     * parseWeatherData do not catch.
     */
    fun parseDailyForecast(wd: WeatherDataV2, jsonData: JSONObject, day: Int) {

        val today: Calendar
        val date: Calendar

        wd.forecastConditions.add(WeatherForecastConditionV2())

        with(wd.lastForecastCondition!!) {

            // today and date are separate Calendar instances set to the same noon instant. Sun and
            // moon times are placed on today.
            today = Calendar.getInstance()
            today.timeInMillis = parseDateMillis(optString(jsonData, "dt", ""))
            date = Calendar.getInstance()
            date.timeInMillis = parseDateMillis(optString(jsonData, "dt", ""))

            localDate = SimpleDateFormat("yyMMdd", Locale.ENGLISH)
                .format(date.time)

            dayofWeekInt = today.get(Calendar.DAY_OF_WEEK)
            dayofWeek = BaseWeatherUtilities.getWeekdayName(dayofWeekInt)

            weekday = dayofWeek

            // min and max temperature
            try {
                // A missing or non-numeric value becomes -1000f.
                tempMaxCelsius =
                    optString(jsonData, "tx", "").toFloat()
            } catch (nfe: NumberFormatException) {
                tempMaxCelsius = -1000f
            }

            try {
                tempMinCelsius =
                    optString(jsonData, "tn", "").toFloat()
            } catch (nfe: NumberFormatException) {
                tempMinCelsius = -1000f
            }

            // Only the whole-degree parts are compared. A max of 5.4 and a min of 5.1 gives a min
            // of 4.1. Two missing values give a max of -1000 and a min of -1001.
            if (tempMinCelsius.toInt() == tempMaxCelsius.toInt()) {
                tempMinCelsius--
            }

            // conditions
            conditionId = ForecaConditions.getConditionId(optString(jsonData, "s", ""))
            iconURL =
                optString(jsonData, "s", "")

            // precipitation amount, MM
            precipitationMm = optString(jsonData, "pr", "0")
            // probability of precipitation, %
            precipitationProb = optString(jsonData, "pp", "0")
            // wind speed
            try {
                windSpeedKmph =
                    optString(jsonData, "ws", "0").toFloat().toString()
            } catch (nfe: NumberFormatException) {
                windSpeedKmph = "0"
            }

            windShort = optString(jsonData, "wn", "")
            // wind direction
            windDir =
                optString(jsonData, "wd", "0")

            windGust = ""

            // loads humidity
            humidity =
                ((optString(jsonData, "rn", "0").toDouble() +
                        optString(jsonData, "rx", "0").toDouble()) / 2).toInt().toString()

            // loads mean sea level pressure and city pressure
            pressureMb =
                ((optString(jsonData, "pn", "0").toDouble() +
                        optString(jsonData, "px", "0").toDouble()) / 2).toInt().toString()

            try {
                // A non-numeric bound falls back to the sea-level value computed just above.
                pressureCityLevelMb =
                    ((optString(jsonData, "pan", "0").toDouble() +
                            optString(jsonData, "pax", "0").toDouble()) / 2).toInt().toString()
            } catch (e: NumberFormatException) {
                pressureCityLevelMb = pressureMb
                e.printStackTrace()
            }

            // uv
            uvIndex = optString(jsonData, "uv", "0")
            sunrise =
                parseTimeOnDate(today, optString(jsonData, "sr", ""))
            sunset =
                parseTimeOnDate(
                    today,
                    optString(jsonData, "ss", "")
                )
            // Without "mr", day 0 uses this day's sunset. Later days copy the previous day's
            // moonrise, which keeps that day's calendar date. That previous entry must already be
            // in wd, which the index loop in parseWeatherData ensures.
            if (optString(jsonData, "mr", "") == "") {
                if (day > 0) {
                    this.moonrise = copyDate(wd.getForecastCondition(day - 1).moonrise)
                } else {
                    this.moonrise = copyDate(this.sunset)
                }
            } else {
                this.moonrise =
                    parseTimeOnDate(today, optString(jsonData, "mr", ""))
            }
            // An empty "ms" becomes midnight of this day (see parseTimeOnDate).
            this.moonset =
                parseTimeOnDate(
                    today,
                    optString(jsonData, "ms", "")
                )

            // astronomy data (sunrise, sunset)
            if (!astroDataSet) {
                // copy current conditions
                wd.currentCondition!!.sunrise =
                    parseTimeOnDate(
                        today,
                        optString(jsonData, "sr", "")
                    )
                // These copies parse "mr" and "ms" directly, so an empty value becomes midnight
                // instead of the fallback used above. The !! requires parseCurrentConditions to
                // have set currentCondition.
                wd.currentCondition!!.sunset =
                    parseTimeOnDate(
                        today,
                        optString(jsonData, "ss", "")
                    )
                wd.currentCondition!!.moonrise =
                    parseTimeOnDate(
                        today,
                        optString(jsonData, "mr", "")
                    )
                wd.currentCondition!!.moonset =
                    parseTimeOnDate(
                        today,
                        optString(jsonData, "ms", "")
                    )
                astroDataSet = true
            }

            // add value to rainfall and snowfall
            // rainfall, MM
            rainfallMM = "0"
            // snowfall
            snowfallMM = "0"

            // Daily descriptions always use the day form (isNight is false).
            description =
                WeatherConditions.getConditionDescription(
                    context,
                    conditionId,
                    false
                )

            // With tn 10 and tx 20 this is 15. That mean feeds both the dew point and the
            // feels-like estimate, since the daily element gives no single temperature.
            val temperatureAvg =
                (tempMinCelsius + tempMaxCelsius) / 2

            dewPointCelsius =
                BaseWeatherUtilities
                    .calculateDewPoint(temperatureAvg, humidity)

            feelsLikeCelsius =
                BaseWeatherUtilities
                    .calculateFeelsLike(temperatureAvg, windSpeedKmph)

            pressureTendency =""
            // end fields
        }
    }

    /**
     * Adds one hourly element to wd's detailed condition. Every hour goes into the same
     * WeatherDetailedConditionV2, which is created on the first call. It needs at least one daily
     * entry already parsed, or the !! on firstForecastCondition throws.
     */
    fun parseHourlyCondition(wd: WeatherDataV2, jsonData: JSONObject) {
        with(wd.lastDetailedCondition) {
            if (this == null) {
                wd.detailedConditions.add(WeatherDetailedConditionV2())

                // The first detailed condition takes its weekday and date from the first forecast
                // day, using the same value for local and UTC.
                wd.lastDetailedCondition?.dayofWeekLocal = wd.firstForecastCondition?.dayofWeekInt!!
                wd.lastDetailedCondition?.dayofWeekUtc = wd.lastDetailedCondition?.dayofWeekLocal!!

                wd.lastDetailedCondition?.localDate = wd.firstForecastCondition?.localDate!!

                wd.lastDetailedCondition?.weekdayLocal = wd.firstForecastCondition?.weekday!!
                wd.lastDetailedCondition?.weekdayUtc = wd.lastDetailedCondition?.weekdayLocal!!
            }
            val hourlyCondition = WeatherHourlyCondition()
            wd.lastDetailedCondition!!.hourlyConditions.add(hourlyCondition)
            with(hourlyCondition) {
                // time
                // hour
                var hour = 0
                try {
                    // Characters 11 to 13 of "yyyy-MM-ddTHH:mm" are the hour, so "...T14:00" gives
                    // 14. A short or malformed value leaves 0.
                    hour = optString(jsonData, "dt", "").substring(11, 13).toInt()
                } catch (e: Exception) {
                }
                // No time-zone shift is applied, so UTC and local hours are the same.
                this.utcTime = hour
                this.localTime = hour

                // local date
                val date =
                    try {
                        // Builds yyMMdd from the year, month and day parts of "dt". If "dt" is too
                        // short, the device's current date is used.
                        optString(jsonData, "dt", "").substring(2, 4) +
                                optString(jsonData, "dt", "").substring(5, 7) +
                                optString(jsonData, "dt", "").substring(8, 10)
                    } catch (e: Exception) {
                        SimpleDateFormat("yyMMdd", Locale.ENGLISH)
                            .format(Calendar.getInstance().time)
                    }
                this.localDate = date
                tempCelsius =
                    optString(jsonData, "t", "0")
                temperatureText = ""
                feelsLikeCelsius =
                    optString(jsonData, "tf", "0")
                conditionId = ForecaConditions.getConditionId(optString(jsonData, "s", ""))

                val isNight = optString(jsonData, "s", "")
                    .lowercase(Locale.getDefault())
                    .startsWith("n")

                description =
                    WeatherConditions.getConditionDescription(
                        context,
                        this.conditionId,
                        isNight
                    )

                // wind
                // wind speed
                try {
                    windSpeedKmph =
                        optString(jsonData, "ws", "0").toFloat().toString()
                } catch (nfe: NumberFormatException) {
                    windSpeedKmph = "0"
                }

                // The gust is parsed here and again below with the same key and the same result.
                // The later assignment is the one stored in windGusts.
                try {
                    this.windGustKmph =
                        optString(jsonData, "wg", "0").toFloat().toString()
                } catch (nfe: NumberFormatException) {
                    windGustKmph = "0"
                }

                windShort =
                    optString(jsonData, "wn", "")
                windDir =
                    optString(jsonData, "wd", "0")

                // wind gust
                try {
                    windGustKmph =
                        optString(jsonData, "wg", "0").toFloat().toString()
                } catch (nfe: NumberFormatException) {
                    windGustKmph = "0"
                }
                windGusts = windGustKmph

                // pressure
                pressureMb =
                    optString(jsonData, "p", "1010")
                // A missing "pa" yields the "1010" fallback from optString rather than reaching
                // the catch.
                try {
                    pressureCityLevelMb =
                        optString(jsonData, "pa", "1010")
                } catch (e: Exception) {
                    pressureCityLevelMb = pressureMb
                    e.printStackTrace()
                }

                // cloud cover
                cloudCover =
                    optString(jsonData, "cc", "0")
                // probabilty of rain
                precipitationProb =
                    optString(jsonData, "pp", "0")
                // precipitation amount, mm
                val precipitationAmount = optString(jsonData, "pr", "0")
                precipitationMM = precipitationAmount
                // Only for condition ids 23 to 28, the amount is multiplied by 10: "0.4" becomes
                // "4.0". A non-numeric amount keeps the raw text.
                if (conditionId >= 23 && conditionId <= 28) {
                    try {
                        precipitationMM = (precipitationAmount.toFloat() * 10).toString()
                    } catch (nfe: NumberFormatException) {
                        nfe.printStackTrace()
                    }
                }

                // dew point
                dewPointCelsius =
                    optString(jsonData, "dp", "0")
                // uv
                uvIndex = optString(jsonData, "uv", "0")
                // humidity
                humidity =
                    optString(jsonData, "rh", "0")
                // visibility
                visibilityKm = optString(jsonData, "v", "0").trim()
                // optString returns "0" only when "v" is missing or null. An empty value reaches
                // here blank, and then the previous hour's result is reused.
                if (visibilityKm != "") {
                    try {
                        val v: Int =
                            visibilityKm.toInt()
                        // Integer division to kilometres: 8500 gives "8", 500 gives "0", and 0
                        // gives "0". Text that is not an integer also gives "0".
                        lastVisibilityKm = if (v == 0) {
                            "0"
                        } else {
                            "" + visibilityFormat.format((v / 1000).toLong())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        lastVisibilityKm = "0"
                    }
                }
                // When this is the first hour of the parse and its "v" is blank, the result is the
                // empty string set by parseWeatherData.
                visibilityKm = lastVisibilityKm

                // snowfall
                snowfallMm = ""
                // heat index
                heatIndex = ""
                // wind chill
                windChillCelsius = ""
                // fog/cloud cover
                chanceOfOvercast = ""
                // end fields
            }
        }
    }

    /**
     * Always returns a WeatherDataV2, which is empty if the response is not a JSON object. A null
     * response becomes the text "null", which JSONObject rejects and which is then logged. Each
     * section has its own JSONException handler, so a missing section is logged and skipped while
     * the others are still parsed.
     */
    fun parseWeatherData(response: StringBuilder?, location: MyManualLocation): WeatherDataV2 {
        val wd = WeatherDataV2()

        try {
            // create json object
            val jsonData = JSONObject(response.toString())

            // astronomy data presence status reset
            astroDataSet = false
            lastVisibilityKm = ""

            // Must run first: the location step and parseDailyForecast dereference
            // currentCondition with !!.
            parseCurrentConditions(wd, jsonData)

            // location
            try {
                val locObj = jsonData.getJSONObject("location")
                // "tzdiff" is missing-safe through optString, but a missing "location" object
                // throws here. That exception is logged, and the empty timezone set in
                // parseCurrentConditions is kept.
                wd.currentCondition!!.timezoneNormalized =
                    TimezoneUtilities.normalizeTimezone(
                        optString(locObj, "tzdiff", "0"))
            } catch (e: JSONException) {
                LogHelper
                    .withMessage("parse location")
                    .log(e)
            }

            val timezoneNormalized = wd.currentCondition!!.timezoneNormalized
            // The caller's location object is changed in place, so it receives the feed's timezone
            // as a side effect of parsing.
            location.timezone = timezoneNormalized
            location.timezoneNormalized = timezoneNormalized
            location.timezoneShort = ""

            try {
                // parse 10 day forecast
                val arr = jsonData.getJSONArray("daily")
                // The index is passed so each day can fall back to the previous day's moonrise.
                // Daily parsing must finish before the hourly loop, which copies fields from the
                // first day.
                for (i in 0 until arr.length()) {
                    parseDailyForecast(wd, arr.getJSONObject(i), i)
                }
            } catch (e: JSONException) {
                LogHelper
                    .withMessage("10 day forecast")
                    .log(e)
            }

            try {
                // parse hourly forecast
                val forecastArray = jsonData.getJSONArray("hourly")
                for (i in 0 until forecastArray.length()) {
                    parseHourlyCondition(wd, forecastArray.getJSONObject(i))
                }
            } catch (e: JSONException) {
                LogHelper
                    .withMessage("hourly forecast")
                    .log(e)
            }

        } catch (e: JSONException) {
            LogHelper
                .withMessage("parseJsonData: $response")
                .log(e)
        }

        return wd
    }

    companion object {

        /**
         * Copies a calendar object
         *
         * @param cal input calendar date
         * @return copy of the given input date
         */
        fun copyDate(cal: Calendar): Calendar {
            // Only date, hour and minute are copied. Seconds and milliseconds keep the current
            // clock's values, and the copy uses the default time zone.
            val tmp = Calendar.getInstance()
            tmp[Calendar.YEAR] = cal[Calendar.YEAR]
            tmp[Calendar.MONTH] = cal[Calendar.MONTH]
            tmp[Calendar.DATE] = cal[Calendar.DATE]
            tmp[Calendar.HOUR_OF_DAY] = cal[Calendar.HOUR_OF_DAY]
            tmp[Calendar.MINUTE] = cal[Calendar.MINUTE]
            return tmp
        }

        /**
         * Returns fallback when the key is absent, when its value reads as the literal text "null"
         * (a JSON null), or when getString throws.
         */
        fun optString(json: JSONObject, key: String, fallback: String): String {
            try {
                if (!json.has(key)) {
                    return fallback
                } else if (json.getString(key) == "null") {
                    return fallback
                }
                return json.getString(key)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return fallback
        }

        /**
         * Parses a time values to a [Calendar] object, using the reference date for yy:mm:dd. The time should be
         * in 24 hour hh:mm format.
         *
         * @param today the date for which the time is later on parsed
         * @param time  a time in 24 hour hh:mm format
         * @return the time in the reference date
         */
        fun parseTimeOnDate(today: Calendar, time: String): Calendar {
            // check for empty strings
            if (time.trim { it <= ' ' } == "") {
                // midnight of the reference date if the string is empty
                val tmp = Calendar.getInstance()
                // Fields are set one by one on a Calendar taken from the current clock, so seconds
                // and milliseconds are not zeroed.
                tmp[Calendar.YEAR] = today[Calendar.YEAR]
                tmp[Calendar.MONTH] = today[Calendar.MONTH]
                tmp[Calendar.DATE] = today[Calendar.DATE]
                tmp[Calendar.HOUR_OF_DAY] = 0
                tmp[Calendar.MINUTE] = 0
                return tmp
            }
            // Expects "hh:mm". If either part fails, it becomes 12: "6:45" yields 12:12 because
            // both fixed substrings miss.
            val hr = try {
                time.substring(0, 2).toInt() //hh:mm
            } catch (e: Exception) {
                e.printStackTrace()
                12
            }
            val min = try {
                time.substring(3, 5).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                12
            }
            val tmp = Calendar.getInstance()
            tmp[Calendar.YEAR] = today[Calendar.YEAR]
            tmp[Calendar.MONTH] = today[Calendar.MONTH]
            tmp[Calendar.DATE] = today[Calendar.DATE]
            tmp[Calendar.HOUR_OF_DAY] = hr
            tmp[Calendar.MINUTE] = min
            return tmp
        }

        /**
         * Parses a yyyy-MM-dd date to milliseconds at 12:00 of that day
         *
         * @param dateString
         * @return milliseconds
         */
        fun parseDateMillis(dateString: String): Long {
            // The calendar is set in the device's default zone, with seconds and milliseconds
            // zeroed so that the same date string always gives the same value. "yyyy-MM-dd" is
            // required, or substring or toInt throws.
            val tmp = Calendar.getInstance()
            tmp[Calendar.YEAR] = dateString.substring(0, 4).toInt() // yyyy-MM-dd
            // Calendar months count from zero, hence the minus one.
            tmp[Calendar.MONTH] = dateString.substring(5, 7).toInt() - 1
            tmp[Calendar.DATE] = dateString.substring(8, 10).toInt()
            tmp[Calendar.HOUR_OF_DAY] = 12
            tmp[Calendar.MINUTE] = 0
            tmp[Calendar.SECOND] = 0
            tmp[Calendar.MILLISECOND] = 0
            return tmp.timeInMillis
        }

        /**
         * Reads "yyyy-MM-ddTHH:mm" into a calendar in the default zone and formats it back in that
         * same zone. The yyMMdd result is therefore the code's own date with no zone shift. A
         * string shorter than 16 characters throws.
         */
        fun formatDateCode(code: String): String {
            val tmp = Calendar.getInstance()
            val gmt = Calendar.getInstance()
            // yyyy-MM-ddTHH:mm
            gmt[Calendar.YEAR] = code.substring(0, 4).toInt()
            gmt[Calendar.MONTH] = code.substring(5, 7).toInt() - 1
            gmt[Calendar.DATE] = code.substring(8, 10).toInt()
            gmt[Calendar.HOUR_OF_DAY] = code.substring(11, 13).toInt()
            gmt[Calendar.MINUTE] = code.substring(14, 16).toInt()
            gmt[Calendar.SECOND] = 0
            gmt[Calendar.MILLISECOND] = 0
            tmp.timeInMillis = gmt.timeInMillis
            return SimpleDateFormat("yyMMdd", Locale.ENGLISH)
                .format(tmp.time)
        }

    }
}
