/*
 * Turns responses from the AEMET open-data API into the app's weather model. fetchStation picks
 * the station closest to a location, getProvinceCode maps that station's province to a code
 * through a bundled JSON list, and parseDailyForecast and parseHourlyForecast download forecasts
 * for a code and merge them into a WeatherDataV2. Every request takes two steps: the first answer
 * only holds a second URL under "datos", and that URL returns the payload, which readResponseText
 * turns into text. The forecast parsers reuse day and hour entries matched by yyMMdd date and
 * hour, so repeated calls update entries rather than duplicate them. populateCurrentConditions
 * then copies one hour, plus the first forecast day's sun and moon times, into the current
 * condition. The parse and populate methods log their exceptions, while fetchStation and
 * getProvinceCode throw AemetProvinceNotFound.
 */
package com.zalrotra.weather.parsers.aemet

import android.content.Context
import android.text.TextUtils
import com.zalrotra.common.copy
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.common.network.WebService
import com.zalrotra.common.roundCoordinates
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.common.weather.WeatherServers
import com.zalrotra.config.RcHelper
import com.zalrotra.logger.LogHelper
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.data.WeatherCurrentConditionV2
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weather.data.WeatherDetailedConditionV2
import com.zalrotra.weather.data.WeatherForecastConditionV2
import com.zalrotra.weather.data.WeatherHourlyCondition
import com.zalrotra.weatherinterface.utilities.readRawResourceText
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.InputStream
import java.io.InputStreamReader
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import timber.log.Timber

/**
 * Holds remote-config values read once at construction. context serves the bundled province list
 * and the hourly index lookup, prefs is used only for that lookup, and rcHelper only in init.
 */
class AemetParser(
    private val context: Context,
    private val webService: WebService,
    private val prefs: Prefs,
    rcHelper: RcHelper
) {
    /**
     * Passed in the second argument of every forecast fetch; the station inventory fetches pass
     * 172800 in that position instead.
     */
    private val cacheMinutes: Long
    private val apiKey: String
    /**
     * Passed unchanged as the analytics argument of every fetch.
     */
    private val analyticsValue = WeatherServers.getAnalyticsValue(16)

    init {
        // The elvis fallback is 60 * 12 = 720, twelve hours counted in minutes.
        cacheMinutes = rcHelper.remoteConfig.getLong("aemet_cache_minutes") ?: 60 * 12L
        // Appended as a query parameter to each first-step URL; the second-step URLs taken from
        // "datos" are fetched exactly as returned.
        apiKey = rcHelper.remoteConfig.getString("aemet_api_key")
    }

    /**
     * Downloads the full station inventory and returns the station nearest the location. A null
     * result at either step, or an empty inventory, throws AemetProvinceNotFound, and an HTTP
     * failure throws the same type from readResponseText. Malformed JSON escapes as JSONException
     * because nothing in this method catches it.
     */
    fun fetchStation(location: MyManualLocation, forceRefresh: Boolean): Station {
        val stationUrl =
            "https://opendata.aemet.es/opendata/api/valores/climatologicos/inventarioestaciones/todasestaciones/?api_key=$apiKey"
        // the api key is left out of the log
        Timber.Forest.d("[wea] Quering aemet, %s", stationUrl.substringBefore("?api_key="))
        // 172800 is two days counted in seconds.
        var jsonResult = readResponseText(
            webService.fetch(
                stationUrl,
                2 * 24 * 60 * 60L,
                "network_weather",
                analyticsValue,
                forceRefresh,
                emptyMap()
            )
        )
        // A null result here means no response at all or a successful response without a body,
        // because HTTP errors have already thrown inside readResponseText.
        if (jsonResult == null) {
            throw AemetProvinceNotFound(
                "jsonResult is null"
            )
        }

        // The first answer is only an envelope: "datos" carries the URL of the inventory itself,
        // which is fetched next.
        var stations = JSONObject(jsonResult.toString()).getString("datos")
        jsonResult = readResponseText(
            webService.fetch(
                stations,
                2 * 24 * 60 * 60L,
                "network_weather",
                analyticsValue,
                forceRefresh,
                emptyMap()
            )
        )
        if (jsonResult == null) {
            throw AemetProvinceNotFound(
                "jsonResult is null"
            )
        }

        // The inventory is a JSON array with one object per station. parseStation throws on an
        // object missing any of its four keys, which aborts the whole lookup.
        val stationsArray = JSONArray(jsonResult.toString())
        val stationsList = ArrayList<Station>()
        for (i in 0 until stationsArray.length()) {
            val station = stationsArray.getJSONObject(i)
            stationsList.add(parseStation(station))
        }

        // Only the user's coordinates pass through roundCoordinates; station coordinates stay as
        // strings until findNearestStation decodes them.
        val latLon = roundCoordinates(2, location.latitude, location.longitude)
        // An empty list makes findNearestStation return null, which becomes the exception below.
        val nearestStation = findNearestStation(
            latLon.first,
            latLon.second,
            stationsList
        )
            ?: throw AemetProvinceNotFound(
                "Station not found " + location.latitude + ", " + location.longitude
            )

        return nearestStation
    }

    /**
     * Merges the daily forecast for provinceCode into weatherData.forecastConditions, one entry
     * per day keyed by its yyMMdd date. Any exception, including a failed HTTP response or an
     * unparsable number, is logged and ends the method. Days handled before the failure keep their
     * new values, and later days stay as they were.
     */
    fun parseDailyForecast(
        weatherData: WeatherDataV2, provinceCode: String, location: MyManualLocation,
        forceRefresh: Boolean
    ) {
        try {
            val forecastUrl =
                "https://opendata.aemet.es/opendata/api/prediccion/especifica/municipio/diaria/" + provinceCode + "/?api_key=" + apiKey
            // the api key is left out of the log
            Timber.Forest.d("[wea] Quering aemet, %s", forecastUrl.substringBefore("?api_key="))
            var urlResult = readResponseText(
                webService.fetch(
                    forecastUrl,
                    cacheMinutes,
                    "network_weather",
                    analyticsValue,
                    forceRefresh,
                    emptyMap()
                )
            )
            // A null result, such as a successful response with no body, skips parsing without
            // logging anything.
            if (urlResult != null) {
                val forecastObject = JSONObject(urlResult.toString())
                val forecastUrlObjectUrl =
                    forecastObject.getString("datos")

                // The second fetch uses the URL from "datos" as given, with no key appended.
                urlResult = readResponseText(
                    webService.fetch(
                        forecastUrlObjectUrl,
                        cacheMinutes,
                        "network_weather",
                        analyticsValue,
                        forceRefresh,
                        emptyMap()
                    )
                )
                if (urlResult != null) {
                    // Only the first element of the payload array is read.
                    val forecastUrlObject = JSONArray(urlResult.toString()).getJSONObject(0)
                    val dias =
                        forecastUrlObject.getJSONObject("prediccion").getJSONArray("dia")
                    for (i in 0 until dias.length()) {
                        val dia = dias.getJSONObject(i)
                        // An entry without "fecha" yields the empty default, which
                        // parseDateToMillis cannot slice, so the method stops at that day.
                        val localDate = formatDateYyMMdd(getStringOrDefault(dia, "fecha", ""))

                        // set the forecast condition
                        var forecastCondition = weatherData.forecastConditions.firstOrNull {
                            it.localDate == localDate
                        }
                        // A day not yet present is appended, so a second call with overlapping
                        // days updates the matching entries instead of adding duplicates.
                        if (forecastCondition == null) {
                            weatherData.let {
                                it.forecastConditions.add(WeatherForecastConditionV2())
                                forecastCondition = it.lastForecastCondition
                            }
                        }

                        val cal = Calendar.getInstance()
                        cal.timeInMillis = parseDateToMillis(getStringOrDefault(dia, "fecha", ""))
                        forecastCondition!!.let {
                            // Calendar.DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday.
                            it.dayofWeekInt = cal[Calendar.DAY_OF_WEEK]
                            it.dayofWeek = BaseWeatherUtilities.getDayOfWeekName(it.dayofWeekInt)
                            it.weekday = it.dayofWeek
                            it.localDate = localDate

                            val temperatura = dia.getJSONObject("temperatura")
                            // -1000 marks a missing or unparsable temperature: an empty default
                            // string fails toFloat and leaves the marker in place.
                            var tempNum = -1000.0f
                            try {
                                tempNum = getStringOrDefault(temperatura, "maxima", "").toFloat()
                            } catch (e: NumberFormatException) {
                            }
                            it.tempMaxCelsius = tempNum
                            tempNum = -1000.0f
                            try {
                                tempNum = getStringOrDefault(temperatura, "minima", "").toFloat()
                            } catch (e: NumberFormatException) {
                            }
                            it.tempMinCelsius = tempNum
                            // When both temperatures truncate to the same integer, the minimum is
                            // lowered by one so the two differ. Max 20.4 and min 20.1 give min
                            // 19.1, and two missing values give max -1000 and min -1001.
                            if (it.tempMinCelsius.toInt() == it.tempMaxCelsius.toInt()) {
                                it.tempMinCelsius = it.tempMinCelsius - 1
                            }

                            val sensTermica = dia.getJSONObject("humedadRelativa")
                            // Integer mean of the two values, rounded toward zero: 85 and 40 give
                            // 62. A missing value leaves the empty default, whose toInt throws and
                            // ends the whole method.
                            val humidity = (getStringOrDefault(
                                sensTermica,
                                "maxima",
                                ""
                            ).toInt() + getStringOrDefault(sensTermica, "minima", "").toInt()) / 2
                            // Humidity is stored as text.
                            it.humidity = humidity.toString()

                            val precipIndex = dia.getJSONObject("sensTermica")
                            // The same integer mean, taken here over the "sensTermica" object: 14
                            // and 9 give 11.
                            val feelsLikeCelsius = (getStringOrDefault(
                                precipIndex,
                                "maxima",
                                ""
                            ).toInt() + getStringOrDefault(precipIndex, "minima", "").toInt()) / 2
                            it.feelsLikeCelsius = feelsLikeCelsius.toString()

                            it.uvIndex = getStringOrDefault(dia, "uvMax", "")

                            // Only the first entry of "probPrecipitacion" is used, with "0" when
                            // its value is absent or JSON null.
                            val probPrecipitacion =
                                dia.getJSONArray("probPrecipitacion").getJSONObject(0)
                            it.precipitationProb = getStringOrDefault(probPrecipitacion, "value", "0")

                            // Only the first wind entry is used. A missing or unrecognised
                            // direction becomes 0 degrees through windDirectionToDegrees.
                            val viento = dia.getJSONArray("viento").getJSONObject(0)
                            it.windDir = windDirectionToDegrees(
                                getStringOrDefault(
                                    viento,
                                    "direccion",
                                    ""
                                )
                            ).toString()
                            it.windSpeedKmph = getStringOrDefault(
                                viento,
                                "velocidad",
                                ""
                            )
                            // windShort is derived from the degree string just stored, so windDir
                            // must be set first.
                            it.windShort = BaseWeatherUtilities.getWindDirectionShort(it.windDir)
                            // The daily gust takes the same value as the wind speed.
                            it.windGust = it.windSpeedKmph

                            val estadoCielo = dia.getJSONArray("estadoCielo")
                            // The first entry with a non-empty description wins. If none has one,
                            // description and conditionId keep their earlier values.
                            for (j in 0 until estadoCielo.length()) {
                                val descripcion = dia.getJSONArray("estadoCielo").getJSONObject(j)
                                val forecastDescription = getStringOrDefault(descripcion, "descripcion", "")
                                if (forecastDescription.length > 0) {
                                    it.description = forecastDescription
                                    it.conditionId = conditionIdFromText(forecastDescription)
                                    break
                                }
                            }

                            // Called last so that it works on the fields already set for this day.
                            BaseWeatherUtilities.updateForLocation(
                                it,
                                location.latitude,
                                location.longitude,
                                location.timezone
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // The exception message labels the logged error, or the method name when the message
            // is null.
            LogHelper.logException(AemetParserError(e.message ?: "parseDailyForecast", e))
        }
    }

    /**
     * Merges the hourly forecast into the hourly conditions of detailed condition 0, keyed by hour
     * and yyMMdd date. For each day the temperature section runs first, because only it creates
     * hour entries. The later sections update existing entries and skip hours that have no
     * temperature entry. As in the daily parse, any exception is logged and stops the method, and
     * values already written stay.
     */
    fun parseHourlyForecast(
        weatherData: WeatherDataV2, provinceCode: String, forceRefresh: Boolean
    ) {
        try {
            val forecastUrl =
                "https://opendata.aemet.es/opendata/api/prediccion/especifica/municipio/horaria/" + provinceCode + "/?api_key=" + apiKey
            // the api key is left out of the log
            Timber.Forest.d("[wea] Quering aemet, %s", forecastUrl.substringBefore("?api_key="))
            var urlResult = readResponseText(
                webService.fetch(
                    forecastUrl,
                    cacheMinutes,
                    "network_weather",
                    analyticsValue,
                    forceRefresh,
                    emptyMap()
                )
            )
            if (urlResult != null) {
                val forecastObject = JSONObject(urlResult.toString())
                val forecastUrlObjectUrl =
                    forecastObject.getString("datos")

                urlResult = readResponseText(
                    webService.fetch(
                        forecastUrlObjectUrl,
                        cacheMinutes,
                        "network_weather",
                        analyticsValue,
                        forceRefresh,
                        emptyMap()
                    )
                )
                if (urlResult != null) {
                    // Only the first element of the payload array is read, as in the daily parse.
                    val forecastUrlObject = JSONArray(urlResult.toString()).getJSONObject(0)
                    val dias =
                        forecastUrlObject.getJSONObject("prediccion").getJSONArray("dia")
                    for (i in 0 until dias.length()) {
                        val dia = dias.getJSONObject(i)
                        val localDate = formatDateYyMMdd(getStringOrDefault(dia, "fecha", ""))

                        // temperatura por horas
                        var temparray = dia.getJSONArray("temperatura")
                        // Each "periodo" here is a single hour such as "07", read as 7. That hour
                        // together with the date finds or creates the entry; non-numeric text
                        // throws and ends the method.
                        for (j in 0 until temparray.length()) {
                            val temp = dia.getJSONArray("temperatura").getJSONObject(j)
                            val localTime = temp.getString("periodo").toInt()

                            var hourlyCondition =
                                weatherData.getDetailedCondition(0).hourlyConditions.firstOrNull {
                                    it.localTime == localTime && it.localDate == localDate
                                }
                            if (hourlyCondition == null) {
                                // addHourlyCondition appends to the last detailed condition and
                                // creates the containers it needs when they are absent.
                                hourlyCondition = addHourlyCondition(weatherData)
                            }

                            Calendar.getInstance().timeInMillis =
                                parseDateToMillis(getStringOrDefault(dia, "fecha", ""))
                            hourlyCondition?.let {
                                it.localDate = localDate
                                it.localTime = localTime
                                it.tempCelsius = getStringOrDefault(temp, "value", "")
                            }
                        }

                        // precipitación por horas
                        temparray = dia.getJSONArray("precipitacion")
                        for (j in 0 until temparray.length()) {
                            val temp = dia.getJSONArray("precipitacion").getJSONObject(j)
                            val localTime = temp.getString("periodo").toInt()

                            val hourlyCondition =
                                weatherData.getDetailedCondition(0).hourlyConditions.firstOrNull {
                                    it.localTime == localTime && it.localDate == localDate
                                }
                            // Hours without an entry from the temperature loop are skipped here
                            // and in the sections below.
                            hourlyCondition?.let {
                                it.precipitationMM = getStringOrDefault(temp, "value", "")
                            }
                        }

                        // nieve por horas
                        temparray = dia.getJSONArray("nieve")
                        for (j in 0 until temparray.length()) {
                            val temp = dia.getJSONArray("nieve").getJSONObject(j)
                            val localTime = temp.getString("periodo").toInt()

                            val hourlyCondition =
                                weatherData.getDetailedCondition(0).hourlyConditions.firstOrNull {
                                    it.localTime == localTime && it.localDate == localDate
                                }
                            hourlyCondition?.let {
                                it.snowfallMm = getStringOrDefault(temp, "value", "")
                            }
                        }

                        // humedad por horas
                        temparray = dia.getJSONArray("humedadRelativa")
                        for (j in 0 until temparray.length()) {
                            val temp = dia.getJSONArray("humedadRelativa").getJSONObject(j)
                            val localTime = temp.getString("periodo").toInt()

                            val hourlyCondition =
                                weatherData.getDetailedCondition(0).hourlyConditions.firstOrNull {
                                    it.localTime == localTime && it.localDate == localDate
                                }
                            hourlyCondition?.let {
                                it.humidity = getStringOrDefault(temp, "value", "")
                            }
                        }

                        // probabilidad de precipitación por horas
                        temparray = dia.getJSONArray("probPrecipitacion")
                        var startTime: Int
                        var endTime: Int
                        for (j in 0 until temparray.length()) {
                            val temp = dia.getJSONArray("probPrecipitacion").getJSONObject(j)
                            val localTime = temp.getString("periodo")

                            // Probability periods pack the start and end hours into one string.
                            // All but the last two characters give the start and the last two give
                            // the end, so "0814" gives 8 and 14, and "2002" gives 20 and 2.
                            startTime =
                                localTime.substring(0, localTime.length - 2).toInt()
                            endTime = localTime.substring(
                                localTime.length - 2,
                                localTime.length
                            ).toInt()
                            // Every hour inside the period receives the value. "0814" covers hours
                            // 8 to 13, "2002" wraps to cover 20 to 23 plus 0 and 1, and "0024"
                            // covers 0 to 23.
                            val listToApply =
                                weatherData.getDetailedCondition(0).hourlyConditions.filter {
                                    inPeriod(it.localTime, startTime, endTime)
                                            && it.localDate == localDate
                                }
                            for (m in listToApply) {
                                m.precipitationProb = getStringOrDefault(temp, "value", "")
                            }
                        }

                        // probabilidad de nieve por horas
                        temparray = dia.getJSONArray("probNieve")
                        for (j in 0 until temparray.length()) {
                            val temp = dia.getJSONArray("probNieve").getJSONObject(j)
                            val localTime = temp.getString("periodo")

                            startTime =
                                localTime.substring(0, localTime.length - 2).toInt()
                            endTime = localTime.substring(
                                localTime.length - 2,
                                localTime.length
                            ).toInt()
                            val listToApply =
                                weatherData.getDetailedCondition(0).hourlyConditions.filter {
                                    inPeriod(it.localTime, startTime, endTime) && it.localDate == localDate
                                }
                            for (m in listToApply) {
                                // Snow probability fills only hours whose precipitation
                                // probability is empty or "0", so a nonzero value from the section
                                // above stays.
                                if (m.precipitationProb == "" || m.precipitationProb == "0") m.precipitationProb =
                                    getStringOrDefault(temp, "value", "")
                            }
                        }

                        // sensación térmica por horas
                        temparray = dia.getJSONArray("sensTermica")
                        for (j in 0 until temparray.length()) {
                            val temp = dia.getJSONArray("sensTermica").getJSONObject(j)
                            val localTime = temp.getString("periodo").toInt()

                            // filter updates every entry that matches the hour and date, rather
                            // than only the first as the earlier sections do.
                            val listToApply =
                                weatherData.getDetailedCondition(0).hourlyConditions.filter {
                                    it.localTime == localTime && it.localDate == localDate
                                }
                            for (m in listToApply) {
                                m.feelsLikeCelsius = getStringOrDefault(temp, "value", "")
                            }
                        }

                        // estado del cielo por horas
                        temparray = dia.getJSONArray("estadoCielo")
                        for (j in 0 until temparray.length()) {
                            val temp = dia.getJSONArray("estadoCielo").getJSONObject(j)
                            val localTime = temp.getString("periodo").toInt()

                            val listToApply =
                                weatherData.getDetailedCondition(0).hourlyConditions.filter {
                                    it.localTime == localTime && it.localDate == localDate
                                }
                            // Each matching hour gets the text and the id mapped from it. Text
                            // outside conditionIdFromText's list gives id 0.
                            for (m in listToApply) {
                                val hourlyDescription = getStringOrDefault(temp, "descripcion", "")
                                m.description = hourlyDescription
                                m.conditionId = conditionIdFromText(hourlyDescription)
                            }
                        }

                        // viento por horas
                        temparray = dia.getJSONArray("vientoAndRachaMax")
                        // An entry may carry "direccion" and "velocidad" arrays, a "value", or
                        // both kinds. Each key present updates only its own fields, and only the
                        // first element of each array is read.
                        for (j in 0 until temparray.length()) {
                            val temp = dia.getJSONArray("vientoAndRachaMax").getJSONObject(j)
                            val localTime = temp.getString("periodo").toInt()
                            // firstOrNull updates only the first entry for the hour.
                            val hourlyCondition =
                                weatherData.getDetailedCondition(0).hourlyConditions.firstOrNull {
                                    it.localTime == localTime && it.localDate == localDate
                                }

                            if (temp.has("direccion")) {
                                hourlyCondition?.let {
                                    it.windDir = windDirectionToDegrees(
                                        temp.getJSONArray("direccion").getString(0)
                                    ).toString()
                                }
                                hourlyCondition?.let {
                                    // windShort is recomputed from the degree string just stored.
                                    if (hourlyCondition.windDir != null) hourlyCondition.windShort =
                                        BaseWeatherUtilities.getWindDirectionShort(hourlyCondition.windDir)
                                }
                            }
                            if (temp.has("velocidad")) {
                                hourlyCondition?.let {
                                    it.windSpeedKmph =
                                        temp.getJSONArray("velocidad").getString(0)
                                }
                            }
                            if (temp.has("value")) {
                                hourlyCondition?.let {
                                    // The "value" key fills the gust field, with "0" when the key
                                    // holds JSON null.
                                    it.windGustKmph = getStringOrDefault(temp, "value", "0")
                                }
                            }
                        }

                        // calcular punto de rocío
                        for (h in weatherData.getDetailedCondition(0).hourlyConditions) {
                            h.dewPointCelsius =
                                BaseWeatherUtilities.calculateDewPoint(
                                    h.tempCelsius,
                                    h.humidity
                                )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.logException(AemetParserError(e.message ?: "parseHourlyForecast", e))
        }
    }

    /**
     * Fills weatherData.currentCondition from one hour of location.weatherData, which need not be
     * the same object as weatherData; WeatherUtilities.getHourlyIndex chooses the hour using
     * sampleRate. If that hour cannot be read, the method returns and the current condition keeps
     * its old values. Any other exception is logged, and fields assigned before it stay in place.
     */
    fun populateCurrentConditions(
        weatherData: WeatherDataV2,
        location: MyManualLocation,
        sampleRate: Int
    ) {
        try {
            // The index is computed against location.weatherData, the same object the hour is read
            // from.
            val currentHour =
                WeatherUtilities.getHourlyIndex(context, prefs, location.weatherData, sampleRate)
            val h = try {
                location.weatherData.getDetailedCondition(0).getHourlyCondition(currentHour)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            // current conditions
            weatherData.currentCondition.let {
                // Today's date in the default time zone, in the same yyMMdd form the parsers
                // store.
                it.localDate = SimpleDateFormat("yyMMdd", Locale.ENGLISH).format(Calendar.getInstance().time)
                // tempCelsius is text, so empty or unparsable text throws here and the outer catch
                // logs it before any later field is written. Math.round rounds halves up: 21.5
                // gives 22 and -0.5 gives 0.
                it.tempCelsius = Math.round(h.tempCelsius.toDouble()).toFloat()

                // dia de la semana
                it.dayofWeek = ""
                // the first day's sun and moon times, as NWS copies them, in instances of their own
                weatherData.firstForecastCondition.let { day ->
                    it.sunrise = day.sunrise?.copy()
                    it.sunset = day.sunset?.copy()
                    it.moonrise = day.moonrise?.copy()
                    it.moonset = day.moonset?.copy()
                }

                it.humidity = h.humidity
                it.pressureMb = h.pressureMb
                // The city-level pressure repeats the plain pressure value.
                it.pressureCityLevelMb = it.pressureMb
                try {
                    var i: Float
                    // Empty or unparsable feels-like text becomes 0, and a number is rounded to
                    // the nearest integer: "12.6" gives "13".
                    i = try {
                        if (!TextUtils.isEmpty(h.feelsLikeCelsius)) {
                            h.feelsLikeCelsius.toFloat()
                        } else 0f
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        0f
                    }
                    it.feelsLikeCelsius = "${Math.round(i)}"
                } catch (e: NumberFormatException) {
                    it.feelsLikeCelsius = h.feelsLikeCelsius
                }
                it.dewPointCelsius = h.dewPointCelsius
                it.windSpeedKmph = h.windSpeedKmph
                // Joins speed, unit and short direction, for example "15 kmph NE".
                it.windConditionKmph = it.windSpeedKmph + " " + "kmph" + " " + h.windShort
                it.windDir = h.windDir
                it.windShort = h.windShort
                it.windLong = it.windShort
                it.sky = ""
                it.precipitationMM = h.precipitationMM
                it.description = h.description
                // The icon URL field holds the description text.
                it.iconURL = it.description
                it.conditionId = h.conditionId
            }
        } catch (e: Exception) {
            LogHelper.logException(AemetParserError(e.message ?: "populateCurrentConditions", e))
        }
    }

    /**
     * Looks up the code for the station's province in the bundled list, comparing names without
     * accents or case, so "León" and "LEON" match. Every failure, the not-found case included, is
     * rethrown as AemetProvinceNotFound with the message "error parsing aemet json" and the first
     * exception as its cause.
     */
    fun getProvinceCode(station: Station): String {
        try {
            val strJson = readRawResourceText(R.raw.aemet_cities_es, context)
            // Gson reads the list through a TypeToken because the generic element type is
            // otherwise erased at runtime.
            val aemetCodeList = GsonBuilder().create().fromJson<List<AemetCode>>(
                strJson, object : TypeToken<List<AemetCode?>?>() {}.type
            )
            // The first matching entry wins when two names normalise to the same text.
            val provinceCode = aemetCodeList.firstOrNull {
                removeAccents(it.name) == removeAccents(station.province)
            }?.code
                ?: throw AemetProvinceNotFound(
                    removeAccents(
                        station.province
                    ) + " not found in the json"
                )
            return provinceCode
        } catch (e: Exception) {
            throw AemetProvinceNotFound(
                "error parsing aemet json",
                e
            )
        }
    }

    companion object {
        /** Whether an hour lies in a period from start to end; a period whose end is not after its start runs past midnight. */
        private fun inPeriod(hour: Int, startTime: Int, endTime: Int) =
            if (endTime > startTime) hour >= startTime && hour < endTime else hour >= startTime || hour < endTime

        /**
         * Maps a 16-point compass label, upper-cased first, to degrees in steps of 22.5 rounded
         * half up: "NNE" gives 23 and "oso" gives 248. Any other text, the empty default included,
         * is logged and yields 0, the same value as "N".
         */
        private fun windDirectionToDegrees(y: String): Int {
            return when (y.uppercase()) {
                "N" -> 0
                "NNE" -> 23
                "NE" -> 45
                "ENE" -> 68
                "E" -> 90
                "ESE" -> 113
                "SE" -> 135
                "SSE" -> 158
                "S" -> 180
                "SSO" -> 203
                "SO" -> 225
                "OSO" -> 248
                "O" -> 270
                "ONO" -> 293
                "NO" -> 315
                "NNO" -> 338
                else -> {
                    Timber.Forest.d("error getting wind direction: $y")
                    0
                }
            }
        }

        /**
         * Returns the field as a string, so a number such as 7 comes back as "7". It returns def
         * when the field is absent, holds JSON null (which org.json reads back as the text "null")
         * or cannot be read. For example, {"uvMax": null} with def "" gives "".
         */
        private fun getStringOrDefault(
            dia: JSONObject,
            field: String,
            def: String
        ): String {
            var result = def
            try {
                if (dia.has(field) && dia.getString(field) != "null") {
                    result = dia.getString(field)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * Reduces a date text to yyMMdd in the default time zone, the key used to match days and
         * hours.
         */
        private fun formatDateYyMMdd(text: String): String {
            val cal = Calendar.getInstance()
            cal.timeInMillis = parseDateToMillis(text)
            return SimpleDateFormat("yyMMdd", Locale.ENGLISH).format(cal.time)
        }

        /**
         * Reads year, month and day from characters 0-3, 5-6 and 8-9, so text shaped like
         * yyyy-MM-dd works and text shorter than ten characters throws
         * StringIndexOutOfBoundsException. The month is decreased by one because Calendar months
         * start at 0. The time is fixed at noon; without these sets the calendar would keep the
         * current time of day, and the millis would differ from call to call.
         */
        private fun parseDateToMillis(text: String): Long {
            val cal = Calendar.getInstance()
            cal.set(Calendar.YEAR, text.substring(0, 4).toInt())
            cal.set(Calendar.MONTH, text.substring(5, 7).toInt() - 1)
            cal.set(Calendar.DAY_OF_MONTH, text.substring(8, 10).toInt())
            cal.set(Calendar.HOUR_OF_DAY, 12)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            return cal.timeInMillis
        }

        /**
         * Maps a sky description to a condition id by exact, case-insensitive comparison, and text
         * matching none, including text with extra spaces, returns 0. Several labels share an id:
         * "Nuboso con lluvia noche" and "Muy nuboso con lluvia" both give 12.
         */
        private fun conditionIdFromText(text: String): Int {
            var conditionId = 0
            if (text.equals("Despejado", ignoreCase = true) || text.equals(
                    "Despejado noche",
                    ignoreCase = true
                )
            ) {
                conditionId = 1
            } else if (text.equals("Poco nuboso", ignoreCase = true) || text.equals(
                    "Poco nuboso noche",
                    ignoreCase = true
                )
            ) {
                conditionId = 41
            } else if (text.equals("Intervalos nubosos", ignoreCase = true) || text.equals(
                    "Intervalos nubosos noche",
                    ignoreCase = true
                )
            ) {
                conditionId = 4
            } else if (text.equals("Nuboso", ignoreCase = true) || text.equals(
                    "Nuboso noche",
                    ignoreCase = true
                )
            ) {
                conditionId = 5
            } else if (text.equals("Muy nuboso", ignoreCase = true) || text.equals(
                    "Muy nuboso noche",
                    ignoreCase = true
                ) || text.equals("Cubierto", ignoreCase = true)
            ) {
                conditionId = 7
            } else if (text.equals("Nubes altas", ignoreCase = true) || text.equals(
                    "Nubes altas noche",
                    ignoreCase = true
                )
            ) {
                conditionId = 8
            } else if (text.equals("Intervalos nubosos con lluvia escasa", ignoreCase = true) || text.equals(
                    "Intervalos nubosos con lluvia escasa noche",
                    ignoreCase = true
                )
            ) {
                conditionId = 14
            } else if (text.equals("Nuboso con lluvia escasa", ignoreCase = true) || text.equals(
                    "Nuboso con lluvia escasa noche",
                    ignoreCase = true
                ) || text.equals("Muy nuboso con lluvia escasa", ignoreCase = true) || text.equals(
                    "Cubierto con lluvia escasa",
                    ignoreCase = true
                )
            ) {
                conditionId = 11
            } else if (text.equals("Intervalos nubosos con lluvia", ignoreCase = true) || text.equals(
                    "Intervalos nubosos con lluvia noche",
                    ignoreCase = true
                )
            ) {
                conditionId = 14
            } else if (text.equals("Nuboso con lluvia", ignoreCase = true) || text.equals(
                    "Nuboso con lluvia noche",
                    ignoreCase = true
                ) || text.equals("Muy nuboso con lluvia", ignoreCase = true)
            ) {
                conditionId = 12
            } else if (text.equals("Intervalos nubosos con nieve escasa", ignoreCase = true) || text.equals(
                    "Intervalos nubosos con nieve escasa noche",
                    ignoreCase = true
                ) || text.equals("Nuboso con nieve escasa", ignoreCase = true) || text.equals(
                    "Nuboso con nieve escasa noche",
                    ignoreCase = true
                ) || text.equals("Muy nuboso con nieve escasa", ignoreCase = true) || text.equals(
                    "Cubierto con nieve escasa",
                    ignoreCase = true
                )
            ) {
                conditionId = 24
            } else if (text.equals("Intervalos nubosos con nieve", ignoreCase = true) || text.equals(
                    "Intervalos nubosos con nieve noche",
                    ignoreCase = true
                ) || text.equals("Nuboso con nieve", ignoreCase = true) || text.equals(
                    "Nuboso con nieve noche",
                    ignoreCase = true
                ) || text.equals("Muy nuboso con nieve", ignoreCase = true) || text.equals(
                    "Cubierto con nieve",
                    ignoreCase = true
                )
            ) {
                conditionId = 25
            } else if (text.equals("Intervalos nubosos con tormenta", ignoreCase = true)) {
                conditionId = 21
            } else if (text.equals("Nuboso con tormenta", ignoreCase = true) || text.equals(
                    "Nuboso con tormenta noche",
                    ignoreCase = true
                ) || text.equals("Muy nuboso con tormenta", ignoreCase = true) || text.equals(
                    "Cubierto con tormenta",
                    ignoreCase = true
                ) || text.equals("Nuboso con tormenta y lluvia escasa", ignoreCase = true) || text.equals(
                    "Nuboso con tormenta y lluvia escasa noche",
                    ignoreCase = true
                ) || text.equals(
                    "Muy nuboso con tormenta y lluvia escasa",
                    ignoreCase = true
                ) || text.equals(
                    "Cubierto con tormenta y lluvia escasa",
                    ignoreCase = true
                )
            ) {
                conditionId = 22
            } else if (text.equals("Niebla", ignoreCase = true) || text.equals(
                    "Bruma",
                    ignoreCase = true
                ) || text.equals("Calima", ignoreCase = true)
            ) {
                conditionId = 36
            }
            return conditionId
        }

        /**
         * Copies four string fields from an inventory entry, and getString throws JSONException if
         * any key is missing. Station receives them in the order latitude, province, name,
         * longitude, with the coordinates still in their encoded form.
         */
        private fun parseStation(estacion: JSONObject): Station {
            val lat = estacion.getString("latitud")
            val slat = lat
            val province = estacion.getString("provincia")
            val name = estacion.getString("nombre")
            val lon = estacion.getString("longitud")
            val slon = lon
            return Station(slat, province, name, slon)
        }

        /**
         * Decodes a string whose last character is the hemisphere letter. The four characters
         * before it are two minute digits and two second digits, and everything earlier is
         * degrees. "402315N" gives 40 + 23/60 + 15/3600 = 40.3875, and "0034512W" gives 3.7533
         * negated to -3.7533. Only 'S' and 'W' produce negative values.
         */
        private fun parseCoordinate(hemisphere: Char, dms: String): Double {
            // Extraer grados, minutos y segundos del string
            val degrees = dms.substring(0, dms.length - 5).toInt()
            val minutes = dms.substring(dms.length - 5, dms.length - 3).toInt()
            val seconds = dms.substring(dms.length - 3, dms.length - 1).toInt()

            // Calcular el valor decimal
            val decimal = degrees + minutes / 60.0 + seconds / 3600.0

            // Si el hemisferio es sur o oeste, el valor es negativo
            return if (hemisphere == 'S' || hemisphere == 'W') -decimal else decimal
        }

        /**
         * Returns the station with the smallest great-circle distance from the user, using the
         * haversine formula on a sphere of radius 6371 km; one degree of latitude is about 111.2
         * km. The strict comparison keeps the earlier station on a tie, an empty list returns
         * null, and a coordinate that fails to decode throws NumberFormatException.
         */
        private fun findNearestStation(
            userLatitude: Double,
            userLongitude: Double,
            stations: ArrayList<Station>
        ): Station? {
            val earthRadius = 6371 // Radio de la Tierra en kilómetros
            var nearestStation: Station? = null
            var minDistance = Double.MAX_VALUE

            for (station in stations) {
                val stationLatitude = parseCoordinate(
                    station.latitude.last(),
                    station.latitude
                )
                val stationLongitude = parseCoordinate(
                    station.longitude.last(), station.longitude
                )

                val dLatitude = Math.toRadians(stationLatitude - userLatitude)
                val dLongitude = Math.toRadians(stationLongitude - userLongitude)

                val a =
                    sin(dLatitude / 2).pow(2) +
                            cos(Math.toRadians(userLatitude)) *
                            cos(Math.toRadians(stationLatitude)) *
                            sin(dLongitude / 2).pow(2)

                // c is the central angle in radians, so multiplying it by the radius gives
                // kilometres.
                val c = 2 * atan2(sqrt(a), sqrt(1 - a))

                val distance = earthRadius * c

                // Verificar si esta estación está más cerca
                if (distance < minDistance) {
                    minDistance = distance
                    nearestStation = station
                }
            }

            return nearestStation
        }

        /**
         * Returns the body text of a successful response, or null when the response is null or has
         * no body. Any unsuccessful response throws AemetProvinceNotFound carrying the HTTP code,
         * with the status message in the cause. Callers therefore see HTTP errors as exceptions
         * and missing data as null.
         */
        private fun readResponseText(it: Response<*>?): StringBuilder? {
            var instream: InputStream? = null
            if (it != null && it.raw().isSuccessful) {
                val responseBody = it.body() as ResponseBody?
                if (responseBody != null) {
                    instream = responseBody.byteStream()
                }
            } else if (it != null) {
                val raw = it.raw()
                throw AemetProvinceNotFound(
                    "error code: " + raw.code, Exception(raw.message)
                )
            }

            var json: StringBuilder? = null
            if (instream != null) {
                json = StringBuilder()
                val inputStreamReader = InputStreamReader(instream)
                // Each read fills at most 1024 * 36 = 36864 characters, so longer bodies take
                // several loop passes.
                val bufferedReader = CharArray(1024 * 36)
                var numChars: Int
                try {
                    while (inputStreamReader.read(bufferedReader).also { numChars = it } != -1) {
                        json.append(bufferedReader, 0, numChars)
                    }
                } finally {
                    // Both closes run even when a read throws, so the body stream is released on
                    // failure too.
                    instream.close()
                    inputStreamReader.close()
                }
            }
            return json
        }

        /**
         * Appends a new empty hour to the last detailed condition of wd and returns it for the
         * caller to fill. It first creates the current condition and a detailed condition when
         * either is null, so it also works on an empty WeatherDataV2.
         */
        fun addHourlyCondition(wd: WeatherDataV2): WeatherHourlyCondition {
            if (wd.currentCondition == null) {
                wd.currentCondition = WeatherCurrentConditionV2()
            }
            var dc = wd.lastDetailedCondition
            if (dc == null) {
                wd.detailedConditions.add(WeatherDetailedConditionV2())
                dc = wd.lastDetailedCondition
            }
            val hourlyCondition = WeatherHourlyCondition()
            dc.hourlyConditions.add(hourlyCondition)
            return hourlyCondition
        }

        /**
         * Strips accents and lowercases text for name comparison. NFD splits "ó" into "o" plus a
         * combining accent and the regex removes the accent, so "León" becomes "leon".
         */
        private fun removeAccents(str: String) =
            Normalizer.normalize(str, Normalizer.Form.NFD)
                .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
                .lowercase()
    }
}
