/*
 * Stand-in for the weather providers, which cannot be reached from here: a small HTTP server on
 * 127.0.0.1 that answers the requests of the app's parsers in each provider's format, with values
 * computed from the request (coordinates and the current time). The app is pointed at it by the
 * preference "server_base_url"; the provider's host is the first path segment of each request.
 * Served: MET Norway Locationforecast 2.0 (/api.met.no/...), Foreca (/pfa.foreca.com/...) and
 * OpenWeatherMap One Call JSON and current, daily and 3-hourly XML (/api.openweathermap.org/...,
 * /pro.openweathermap.org/...), the US National Weather Service (points, forecast, hourly forecast
 * and grid data, and the alerts in force at a point, /api.weather.gov/...), the UV index of currentuvindex.com, and AEMET OpenData's
 * two steps (an answer whose "datos" names the URL of the data, then the data itself), and
 * OpenStreetMap Nominatim's reverse geocoding and search (/nominatim.openstreetmap.org/reverse, /search),
 * Open-Meteo's air-quality forecast (/air-quality-api.open-meteo.com/v1/air-quality) and the National
 * Hurricane Center's active storms (/www.nhc.noaa.gov/CurrentStorms.json).
 * Radar: Foreca's token (/pfa.foreca.com/authorize/token), map capabilities and tiles
 * (/map-eu.api.foreca.net/api/v1/...) and OpenWeatherMap's precipitation tiles
 * (/maps.openweathermap.org/maps/2.0/weather/PR0/{z}/{x}/{y}?date=): PNG tiles drawing the
 * precipitation of the tile's centre at the frame's time.
 */
package standin

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import javax.imageio.ImageIO
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sinh
import org.json.JSONArray
import org.json.JSONObject

class WeatherStandIn(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The value for the app's "server_base_url" preference. */
    val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    /** The number of requests answered, by provider host. */
    val requests = HashMap<String, Int>()

    init {
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val host = exchange.requestURI.path.trim('/').substringBefore('/')
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        // NWS names the place in the path: /points/{lat},{lon} and /gridpoints/STD/{lat},{lon}/...
        val pathPlace = Regex("""/(-?[\d.]+),(-?[\d.]+)""").find(exchange.requestURI.path)?.destructured
        // NWS alerts name it in the query: ?point={lat},{lon}
        val point = query["point"]?.let { URLDecoder.decode(it, "UTF-8").split(',') }
        val place = Place(
            (query["lat"] ?: query["latitude"] ?: point?.getOrNull(0) ?: pathPlace?.component1())?.toDoubleOrNull() ?: 0.0,
            (query["lon"] ?: query["longitude"] ?: point?.getOrNull(1) ?: pathPlace?.component2())?.toDoubleOrNull() ?: 0.0
        )
        val path = exchange.requestURI.path
        // Keys in the query are never checked, so every weather host hands out data to any
        // request, while OpenWeatherMap refuses a missing or invalid appid with 401. Foreca's map
        // host is the only one that looks at a token, and it checks only that the token is not
        // empty.
        val body: Any? = when (host) {
            "api.met.no" -> metNo(place)
            "pfa.foreca.com" -> if (path.endsWith("/authorize/token")) {
                JSONObject().put("access_token", "standin-" + (query["auth"] ?: "").hashCode()).put("expires_in", 3600)
            } else foreca(place)
            "map-eu.api.foreca.net" -> when {
                query["token"].isNullOrEmpty() -> null
                path.endsWith("/capabilities") -> forecaCapabilities()
                path.contains("/image/tile/") -> path.substringAfter("/image/tile/").split('/').let {
                    radarTile(it[0].toInt(), it[1].toInt(), it[2].toInt(), ZonedDateTime.parse(it[3]), query["tile_size"]?.toIntOrNull() ?: 256)
                }
                else -> null
            }
            "maps.openweathermap.org" -> path.substringAfter("/PR0/", "").split('/').takeIf { it.size == 3 }?.let {
                val time = Instant.ofEpochSecond(query["date"]?.toLongOrNull() ?: 0).atZone(ZoneOffset.UTC)
                radarTile(it[0].toInt(), it[1].toInt(), it[2].toInt(), time, 256)
            }
            "api.openweathermap.org", "pro.openweathermap.org" -> when {
                path.endsWith("/onecall") -> owmOneCall(place)
                path.endsWith("/weather") -> owmCurrentXml(place)
                path.endsWith("/forecast/daily") -> owmDailyXml(place)
                path.endsWith("/forecast") -> owmHourlyXml(place)
                else -> null
            }
            "api.weather.gov" -> when {
                path.contains("/points/") -> nwsPoints(place)
                path.endsWith("/forecast") -> nwsForecast(place, false)
                path.endsWith("/forecast/hourly") -> nwsForecast(place, true)
                path.contains("/gridpoints/") -> nwsGrid(place)
                path.endsWith("/alerts/active") -> nwsAlerts(place)
                else -> null
            }
            "currentuvindex.com" -> uvIndex(place)
            "air-quality-api.open-meteo.com" -> airQuality(place)
            "www.nhc.noaa.gov" -> storms()
            "opendata.aemet.es" -> aemet(path)
            "nominatim.openstreetmap.org" -> when {
                path.endsWith("/reverse") -> reverse(place)
                path.endsWith("/search") -> search(URLDecoder.decode(query["q"] ?: "", "UTF-8"))
                else -> null
            }
            else -> null
        }
        synchronized(requests) { requests[host] = (requests[host] ?: 0) + 1 }
        val bytes = body as? ByteArray ?: (body?.toString() ?: "{\"error\":\"unknown service\"}").toByteArray()
        exchange.responseHeaders.add("Content-Type", when (body) {
            is ByteArray -> "image/png"
            is String -> "application/xml"
            else -> "application/json"
        })
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The weather of a place at a time: smooth in the hour of day, varied by place and day. */
    private class Place(val lat: Double, val lon: Double) {
        /**
         * The zone is the longitude's whole-hour band, with no daylight saving. Offsets and local
         * times built on it, such as OpenWeatherMap's timezone_offset, can therefore differ from
         * the civil time the real services use for the place.
         */
        val zone: ZoneOffset = ZoneOffset.ofHours((lon / 15).roundToInt().coerceIn(-12, 14))

        fun temperature(t: ZonedDateTime): Double {
            val local = t.withZoneSameInstant(zone)
            val hour = local.hour + local.minute / 60.0
            return round1(25 - abs(lat) / 2 + 5 * sin(2 * PI * (hour - 9) / 24) - (dayIndex(t) % 3))
        }

        fun dayIndex(t: ZonedDateTime) = t.withZoneSameInstant(zone).toLocalDate().toEpochDay().toInt()

        /** 0 clear to 4 overcast. */
        fun clouds(t: ZonedDateTime) = Math.floorMod(floor(lat).toInt() + floor(lon).toInt() + dayIndex(t), 5)

        /** Millimetres in an hour: only under thick cloud. */
        fun precipitation(t: ZonedDateTime) = if (clouds(t) >= 3) round1((clouds(t) - 2) * 0.6) else 0.0

        fun windKmh(t: ZonedDateTime) = round1(5 + abs(lon) % 20 + 3 * cos(2 * PI * t.hour / 24))

        fun windDegrees(t: ZonedDateTime) = Math.floorMod((lat * 10).toInt() + t.hour * 15, 360)

        fun humidity(t: ZonedDateTime) = 45 + clouds(t) * 10

        fun pressure(t: ZonedDateTime) = 1016 - clouds(t) * 3

        fun snow(t: ZonedDateTime) = temperature(t) <= 0

        /** The dew point: below the air by a fifth of a degree for each % the air is short of saturation. */
        fun dewPoint(t: ZonedDateTime) = round1(temperature(t) - (100 - humidity(t)) / 5.0)

        /** How warm it feels (Steadman's apparent temperature): warmer with the air's moisture, cooler with the wind. */
        fun feelsLike(t: ZonedDateTime): Double {
            val air = temperature(t)
            val vapourHpa = humidity(t) / 100.0 * 6.105 * exp(17.27 * air / (237.7 + air))
            return round1(air + 0.33 * vapourHpa - 0.70 * windKmh(t) / 3.6 - 4.0)
        }

        /** Metres one can see: less under thick cloud and in rain, more where the wind clears the haze. */
        fun visibility(t: ZonedDateTime) = (16000 - clouds(t) * 2000 - precipitation(t) * 3000 + windKmh(t) * 100).roundToInt()

        /** The sun's declination (radians) and the equation of time (minutes) on [date] (NOAA's low-precision series). */
        private fun sunAngles(date: LocalDate): Pair<Double, Double> {
            val g = 2 * PI / 365 * (date.dayOfYear - 1)
            val declination = 0.006918 - 0.399912 * cos(g) + 0.070257 * sin(g) - 0.006758 * cos(2 * g) +
                0.000907 * sin(2 * g) - 0.002697 * cos(3 * g) + 0.00148 * sin(3 * g)
            val equation = 229.18 * (0.000075 + 0.001868 * cos(g) - 0.032077 * sin(g) - 0.014615 * cos(2 * g) - 0.040849 * sin(2 * g))
            return declination to equation
        }

        /** Sunrise and sunset on [date], in the place's zone; a polar night gives both at noon, a polar day 12 h either side. */
        fun sunTimes(date: LocalDate): Pair<ZonedDateTime, ZonedDateTime> {
            val (declination, equation) = sunAngles(date)
            val phi = Math.toRadians(lat)
            val cosHalfDay = (cos(Math.toRadians(90.833)) - sin(phi) * sin(declination)) / (cos(phi) * cos(declination))
            val halfDayMinutes = Math.toDegrees(acos(cosHalfDay.coerceIn(-1.0, 1.0))) * 4
            val noonMinutes = 720 - 4 * lon - equation
            val midnight = date.atStartOfDay(ZoneOffset.UTC)
            fun at(minutes: Double) = midnight.plusSeconds((minutes * 60).roundToLong()).withZoneSameInstant(zone)
            return at(noonMinutes - halfDayMinutes) to at(noonMinutes + halfDayMinutes)
        }

        /** The sun's height above the horizon at [t], in degrees. */
        fun sunElevation(t: ZonedDateTime): Double {
            val utc = t.withZoneSameInstant(ZoneOffset.UTC)
            val (declination, equation) = sunAngles(utc.toLocalDate())
            val hourAngle = Math.toRadians((utc.hour * 60 + utc.minute + equation + 4 * lon) / 4 - 180)
            val phi = Math.toRadians(lat)
            return Math.toDegrees(asin(sin(phi) * sin(declination) + cos(phi) * cos(declination) * cos(hourAngle)))
        }

        /** The UV index: from the sun's height, lowered by cloud. */
        fun uv(t: ZonedDateTime) = (12 * sin(Math.toRadians(sunElevation(t).coerceAtLeast(0.0))) * (1 - clouds(t) * 0.15)).roundToInt()

        /** The day's highest UV index. */
        fun uvMax(date: LocalDate) = (0 until 24).maxOf { uv(date.atStartOfDay(zone).withHour(it)) }

        /**
         * Moonrise and moonset: the moon rises with the sun at new moon and later through its
         * 29.53-day cycle (the age counted from the new moon of 6 January 2000, 18:14 UTC); it sets
         * 12 h 25 min after rising.
         */
        fun moonTimes(date: LocalDate): Pair<ZonedDateTime, ZonedDateTime> {
            val days = ChronoUnit.MINUTES.between(ZonedDateTime.of(2000, 1, 6, 18, 14, 0, 0, ZoneOffset.UTC), date.atStartOfDay(zone)) / 1440.0
            val age = ((days % 29.53) + 29.53) % 29.53
            val rise = sunTimes(date).first.plusMinutes((age / 29.53 * 1440).roundToLong())
            return rise to rise.plusMinutes(745)
        }

        /** The compass point the wind comes from (N, NNE, ... NNW). */
        fun windName(t: ZonedDateTime) = COMPASS[Math.floorMod(((windDegrees(t) + 11.25) / 22.5).toInt(), 16)]

        /** OpenWeatherMap's icon for the condition, by day or night. */
        fun owmIcon(t: ZonedDateTime) = when (owmCode(t)) {
            800 -> "01"
            801 -> "02"
            802 -> "03"
            803, 804 -> "04"
            601 -> "13"
            else -> "10"
        } + if (sunElevation(t) > 0) "d" else "n"

        /** OpenWeatherMap's condition code. */
        fun owmCode(t: ZonedDateTime) = when {
            precipitation(t) > 0 -> if (snow(t)) 601 else if (clouds(t) == 3) 500 else 501
            else -> intArrayOf(800, 801, 802, 803, 804)[clouds(t)]
        }
    }

    private fun metNo(place: Place): JSONObject {
        val start = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS)
        val series = JSONArray()
        for (h in 0 until 72) {
            val t = start.plusHours(h.toLong())
            // Clear, fair and partly cloudy skies always get the _day code, even at night, while
            // MET Norway's codes also have _night and _polartwilight forms. The series ends after
            // 72 hourly steps that carry only next_1_hours. MET's goes on for days at six-hour
            // steps and also carries next_6_hours and next_12_hours.
            val symbol = when {
                place.precipitation(t) > 0 -> if (place.snow(t)) "snow" else if (place.clouds(t) == 3) "lightrain" else "rain"
                else -> arrayOf("clearsky_day", "fair_day", "partlycloudy_day", "cloudy", "cloudy")[place.clouds(t)]
            }
            // ultraviolet_index_clear_sky is filled from place.uv, which cloud lowers. MET's field
            // is the index under a clear sky, which cloud does not change.
            val details = JSONObject()
                .put("air_temperature", place.temperature(t))
                .put("wind_from_direction", place.windDegrees(t))
                .put("wind_speed", round1(place.windKmh(t) / 3.6))
                .put("relative_humidity", place.humidity(t))
                .put("air_pressure_at_sea_level", place.pressure(t))
                .put("cloud_area_fraction", place.clouds(t) * 25)
                .put("dew_point_temperature", place.dewPoint(t))
                .put("ultraviolet_index_clear_sky", place.uv(t))
            val data = JSONObject().put("instant", JSONObject().put("details", details))
            data.put(
                "next_1_hours", JSONObject()
                    .put("summary", JSONObject().put("symbol_code", symbol))
                    .put("details", JSONObject().put("precipitation_amount", place.precipitation(t)))
            )
            series.put(JSONObject().put("time", t.format(DateTimeFormatter.ISO_INSTANT)).put("data", data))
        }
        // The answer holds only type and properties.timeseries. MET's also carries geometry and
        // properties.meta, with the update time and the units.
        return JSONObject().put("type", "Feature")
            .put("properties", JSONObject().put("timeseries", series))
    }

    private fun foreca(place: Place): JSONObject {
        val now = ZonedDateTime.now(place.zone)
        val minutes = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
        fun symbol(t: ZonedDateTime): String {
            val rain = if (place.precipitation(t) > 0) place.clouds(t) - 2 else 0
            return "d" + place.clouds(t) + rain + (if (place.snow(t)) 2 else 0)
        }
        val cc = JSONObject().put("station", "Station ${place.lat.roundToInt()},${place.lon.roundToInt()}")
            .put("dt", now.format(minutes)).put("s", symbol(now)).put("t", place.temperature(now))
            .put("tf", place.feelsLike(now)).put("pr", place.precipitation(now)).put("uv", place.uv(now))
            .put("ws", place.windKmh(now)).put("wn", place.windName(now)).put("wd", place.windDegrees(now))
            .put("rh", place.humidity(now)).put("p", place.pressure(now)).put("pa", place.pressure(now) - 5)
            .put("v", place.visibility(now)).put("dp", place.dewPoint(now))
        val daily = JSONArray()
        for (d in 0 until 7) {
            val day = now.plusDays(d.toLong())
            val temps = (0 until 24).map { place.temperature(day.withHour(it)) }
            val (sunrise, sunset) = place.sunTimes(day.toLocalDate())
            val (moonrise, moonset) = place.moonTimes(day.toLocalDate())
            val clock = DateTimeFormatter.ofPattern("HH:mm")
            daily.put(
                JSONObject().put("dt", day.toLocalDate().toString()).put("tx", temps.max()).put("tn", temps.min())
                    .put("s", symbol(day.withHour(12))).put("pr", place.precipitation(day.withHour(12)) * 6)
                    .put("pp", place.clouds(day) * 20).put("ws", place.windKmh(day)).put("wn", place.windName(day))
                    .put("wd", place.windDegrees(day)).put("rn", place.humidity(day) - 10).put("rx", place.humidity(day) + 10)
                    .put("pn", place.pressure(day) - 2).put("px", place.pressure(day) + 2)
                    .put("pan", place.pressure(day) - 7).put("pax", place.pressure(day) - 3).put("uv", place.uvMax(day.toLocalDate()))
                    .put("sr", sunrise.format(clock)).put("ss", sunset.format(clock))
                    .put("mr", moonrise.format(clock)).put("ms", moonset.format(clock))
            )
        }
        val hourly = JSONArray()
        val first = now.truncatedTo(ChronoUnit.HOURS)
        for (h in 0 until 48) {
            val t = first.plusHours(h.toLong())
            hourly.put(
                JSONObject().put("dt", t.format(minutes)).put("t", place.temperature(t)).put("tf", place.feelsLike(t))
                    .put("s", symbol(t)).put("ws", place.windKmh(t)).put("wg", place.windKmh(t) + 8).put("wn", place.windName(t))
                    .put("wd", place.windDegrees(t)).put("p", place.pressure(t)).put("pa", place.pressure(t) - 5)
                    .put("cc", place.clouds(t) * 25).put("pp", place.clouds(t) * 20).put("pr", place.precipitation(t))
                    .put("dp", place.dewPoint(t)).put("uv", place.uv(t)).put("rh", place.humidity(t)).put("v", place.visibility(t))
            )
        }
        return JSONObject().put("cc", cc).put("location", JSONObject().put("tzdiff", place.zone.totalSeconds / 3600))
            .put("daily", daily).put("hourly", hourly)
    }

    private fun owmWeather(place: Place, t: ZonedDateTime) = JSONArray().put(
        JSONObject().put("id", place.owmCode(t)).put("description", "code ${place.owmCode(t)}").put("icon", place.owmIcon(t))
    )

    private fun owmOneCall(place: Place): JSONObject {
        // Values are always metric (°C, m/s), whatever the units parameter asks for, while
        // OpenWeatherMap gives Kelvin unless metric or imperial is requested. Weather descriptions
        // read "code N" instead of words, and no alerts array is ever sent.
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        fun common(t: ZonedDateTime) = JSONObject().put("dt", t.toEpochSecond()).put("pressure", place.pressure(t))
            .put("humidity", place.humidity(t)).put("dew_point", place.dewPoint(t)).put("uvi", place.uv(t))
            .put("clouds", place.clouds(t) * 25).put("wind_speed", round1(place.windKmh(t) / 3.6))
            .put("wind_deg", place.windDegrees(t)).put("wind_gust", round1(place.windKmh(t) / 3.6 + 2))
            .put("weather", owmWeather(place, t))
        val current = common(now).put("temp", place.temperature(now)).put("feels_like", place.feelsLike(now))
            .put("visibility", place.visibility(now)).put("sunrise", place.sunTimes(now.withZoneSameInstant(place.zone).toLocalDate()).first.toEpochSecond())
            .put("sunset", place.sunTimes(now.withZoneSameInstant(place.zone).toLocalDate()).second.toEpochSecond())
            .put("rain", JSONObject().put("1h", place.precipitation(now)))
        // Each day's temp has only min and max, and feels_like has only day. OpenWeatherMap's
        // daily entries also give morn, eve and night, and temp also has a day value.
        val daily = JSONArray()
        for (d in 0 until 8) {
            val t = now.plusDays(d.toLong()).withHour(12)
            val temps = (0 until 24).map { place.temperature(t.withHour(it)) }
            daily.put(
                common(t).put("sunrise", place.sunTimes(t.withZoneSameInstant(place.zone).toLocalDate()).first.toEpochSecond())
                    .put("sunset", place.sunTimes(t.withZoneSameInstant(place.zone).toLocalDate()).second.toEpochSecond())
                    .put("temp", JSONObject().put("min", temps.min()).put("max", temps.max()))
                    .put("feels_like", JSONObject().put("day", place.feelsLike(t))).put("pop", place.clouds(t) / 5.0)
                    .put("rain", place.precipitation(t) * 6)
            )
        }
        val hourly = JSONArray()
        for (h in 0 until 48) {
            val t = now.truncatedTo(ChronoUnit.HOURS).plusHours(h.toLong())
            hourly.put(
                common(t).put("temp", place.temperature(t)).put("feels_like", place.feelsLike(t))
                    .put("visibility", place.visibility(t)).put("pop", place.clouds(t) / 5.0)
                    .put("rain", JSONObject().put("1h", place.precipitation(t)))
            )
        }
        val minutely = JSONArray()
        for (m in 0 until 60) {
            val t = now.truncatedTo(ChronoUnit.MINUTES).plusMinutes(m.toLong())
            minutely.put(JSONObject().put("dt", t.toEpochSecond()).put("precipitation", place.precipitation(t)))
        }
        return JSONObject().put("lat", place.lat).put("lon", place.lon).put("timezone_offset", place.zone.totalSeconds)
            .put("current", current).put("daily", daily).put("hourly", hourly).put("minutely", minutely)
    }

    private val seconds = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

    private fun owmCurrentXml(place: Place): String {
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        val (sunrise, sunset) = place.sunTimes(now.withZoneSameInstant(place.zone).toLocalDate())
        fun utc(t: ZonedDateTime) = t.withZoneSameInstant(ZoneOffset.UTC).format(seconds)
        // the hour's rain or snow, as the weather code says
        val precipitation = if (place.precipitation(now) > 0) {
            """<precipitation value="${place.precipitation(now)}" mode="${if (place.snow(now)) "snow" else "rain"}" unit="1h"/>"""
        } else """<precipitation mode="no"/>"""
        // The city is always id 1, named "Place", whereas OpenWeatherMap names the city it finds
        // for the coordinates. The temperature is in Celsius whatever units are asked for, while
        // OpenWeatherMap's XML defaults to Kelvin.
        return """<?xml version="1.0" encoding="UTF-8"?><current>""" +
            """<city id="1" name="Place"><coord lon="${place.lon}" lat="${place.lat}"/>""" +
            """<timezone>${place.zone.totalSeconds}</timezone>""" +
            """<sun rise="${utc(sunrise)}" set="${utc(sunset)}"/></city>""" +
            """<temperature value="${place.temperature(now)}" unit="celsius"/><humidity value="${place.humidity(now)}" unit="%"/>""" +
            """<pressure value="${place.pressure(now)}" unit="hPa"/><wind><speed value="${round1(place.windKmh(now) / 3.6)}" unit="m/s"/>""" +
            """<direction value="${place.windDegrees(now)}" code="${place.windName(now)}" name="${compassName(place.windName(now))}"/></wind><clouds value="${place.clouds(now) * 25}" name="clouds"/>""" +
            """$precipitation<weather number="${place.owmCode(now)}" value="code ${place.owmCode(now)}" icon="${place.owmIcon(now)}"/></current>"""
    }

    private fun owmDailyXml(place: Place): String {
        val today = ZonedDateTime.now(place.zone)
        val days = (0 until 7).joinToString("") { d ->
            val t = today.plusDays(d.toLong()).withHour(12)
            val temps = (0 until 24).map { place.temperature(t.withHour(it)) }
            """<time day="${t.toLocalDate()}"><symbol number="${place.owmCode(t)}" name="code ${place.owmCode(t)}" var="${place.owmIcon(t)}"/>""" +
                """<precipitation value="${place.precipitation(t) * 6}" probability="${place.clouds(t) / 5.0}"/>""" +
                """<windDirection deg="${place.windDegrees(t)}" code="${place.windName(t)}" name="${compassName(place.windName(t))}"/><windSpeed mps="${round1(place.windKmh(t) / 3.6)}"/>""" +
                """<temperature day="${temps.max()}" min="${temps.min()}" max="${temps.max()}"/>""" +
                """<pressure unit="hPa" value="${place.pressure(t)}"/><humidity value="${place.humidity(t)}" unit="%"/></time>"""
        }
        return """<?xml version="1.0" encoding="UTF-8"?><weatherdata><forecast>$days</forecast></weatherdata>"""
    }

    private fun owmHourlyXml(place: Place): String {
        val start = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS)
        // There are always sixteen three-hour steps (two days), whatever cnt asks for.
        // OpenWeatherMap's three-hour forecast gives 40 steps (five days) unless cnt limits it.
        val rows = (0 until 16).joinToString("") { i ->
            val t = start.plusHours(3L * i)
            """<time from="${t.format(seconds)}" to="${t.plusHours(3).format(seconds)}">""" +
                """<symbol number="${place.owmCode(t)}" name="code ${place.owmCode(t)}" var="${place.owmIcon(t)}"/>""" +
                """<precipitation value="${place.precipitation(t)}" probability="${place.clouds(t) / 5.0}"/>""" +
                """<windDirection deg="${place.windDegrees(t)}" code="${place.windName(t)}" name="${compassName(place.windName(t))}"/><windSpeed mps="${round1(place.windKmh(t) / 3.6)}"/>""" +
                """<temperature unit="celsius" value="${place.temperature(t)}"/><pressure unit="hPa" value="${place.pressure(t)}"/>""" +
                """<humidity value="${place.humidity(t)}" unit="%"/></time>"""
        }
        return """<?xml version="1.0" encoding="UTF-8"?><weatherdata><forecast>$rows</forecast></weatherdata>"""
    }

    private fun nwsPoints(place: Place): JSONObject {
        // The gridpoint URLs carry the coordinates under an office named STD. NWS names the
        // forecast office and the grid's x and y there, and its answer also has gridId, gridX,
        // gridY and many other properties that are absent here.
        val grid = "https://api.weather.gov/gridpoints/STD/${place.lat},${place.lon}"
        return JSONObject().put(
            "properties", JSONObject().put("forecast", "$grid/forecast").put("forecastHourly", "$grid/forecast/hourly")
                .put("forecastGridData", grid)
        )
    }

    /** The alerts a forecaster would issue for the next 24 hours of the place's weather: freeze, heat, wind. */
    private fun nwsAlerts(place: Place): JSONObject {
        // Alerts are computed for any coordinates, although NWS covers only US points. Each alert
        // has only event, headline and description, without NWS's onset, end, severity and area
        // fields.
        val now = ZonedDateTime.now(place.zone).truncatedTo(ChronoUnit.HOURS)
        val hours = (1..24).map { now.plusHours(it.toLong()) }
        val events = listOf(
            Triple("Freeze Warning", hours.filter { place.temperature(it) <= 0 }, "Temperatures as low as ${hours.minOf { place.temperature(it) }}°C"),
            Triple("Heat Advisory", hours.filter { place.temperature(it) >= 30 }, "Temperatures as high as ${hours.maxOf { place.temperature(it) }}°C"),
            Triple("Wind Advisory", hours.filter { place.windKmh(it) >= 40 }, "Winds up to ${hours.maxOf { place.windKmh(it) }} km/h"),
        )
        val format = DateTimeFormatter.ofPattern("MMMM d 'at' h:mma")
        val features = JSONArray()
        for ((event, times, detail) in events) {
            if (times.isEmpty()) continue
            val headline = "$event issued ${now.format(format)} until ${times.last().plusHours(1).format(format)} by NWS"
            features.put(JSONObject().put("properties", JSONObject().put("event", event).put("headline", headline).put("description", "$detail expected.")))
        }
        return JSONObject().put("type", "FeatureCollection").put("features", features)
    }

    private fun nwsForecast(place: Place, hourly: Boolean): JSONObject {
        val iso = DateTimeFormatter.ISO_OFFSET_DATE_TIME
        val periods = JSONArray()
        val now = ZonedDateTime.now(place.zone).truncatedTo(ChronoUnit.HOURS)
        // days run from 6:00 to 18:00 and nights on to 6:00; the list begins with the period of now, from now
        val first = now.truncatedTo(ChronoUnit.DAYS).minusHours(6).plusHours(12L * ((now.hour + 6) / 12))
        val starts = if (hourly) (0 until 48).map { now.plusHours(it.toLong()) }
        else (0 until 14).map { first.plusHours(12L * it) }
        starts.forEachIndexed { i, t ->
            // a day or night period is described by its middle hour
            val at = if (hourly) t else t.plusHours(6)
            val weekday = t.dayOfWeek.name.lowercase().replaceFirstChar { it.uppercase() }
            val name = when {
                hourly -> ""
                i == 0 && now.hour < 6 -> "Overnight"
                i == 0 && t.hour == 18 -> "Tonight"
                t.hour == 18 -> "$weekday Night"
                else -> weekday
            }
            val text = when {
                place.precipitation(at) > 0 -> if (place.snow(at)) "Snow" else "Rain Showers"
                else -> arrayOf("Sunny", "Mostly Sunny", "Partly Cloudy", "Mostly Cloudy", "Cloudy")[place.clouds(at)]
            }
            val mph = (place.windKmh(at) / 1.609).roundToInt()
            // detailedForecast gives the start hour's temperature in Celsius, next to a
            // temperature field in Fahrenheit. NWS writes both in Fahrenheit by default. The
            // hourly list also stops at 48 periods, while NWS's runs several days further.
            periods.put(
                JSONObject().put("name", name).put("startTime", (if (i == 0) now else t).format(iso))
                    .put("temperature", (periodTemperature(place, t, hourly) * 9 / 5 + 32).roundToInt())
                    .put("probabilityOfPrecipitation", JSONObject().put("value", place.clouds(at) * 20))
                    .put("relativeHumidity", JSONObject().put("value", place.humidity(at)))
                    .put("windSpeed", if (hourly) "$mph mph" else "$mph to ${mph + 5} mph").put("windDirection", place.windName(at))
                    .put("shortForecast", text).put("detailedForecast", "$text, around ${place.temperature(t)} degrees.")
            )
        }
        return JSONObject().put("properties", JSONObject().put("periods", periods))
    }

    /** An hour's temperature; a day period's the high of its 12 hours, a night period's the low. */
    private fun periodTemperature(place: Place, t: ZonedDateTime, hourly: Boolean): Double {
        if (hourly) return place.temperature(t)
        val hours = (0 until 12).map { place.temperature(t.plusHours(it.toLong())) }
        return if (t.hour < 12) hours.max() else hours.min()
    }

    private fun nwsGrid(place: Place): JSONObject {
        val start = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS)
        // Each layer holds only values, every three hours for two days. NWS's layers also carry a
        // uom unit, run about a week and use validTime steps of varying length.
        fun layer(value: (ZonedDateTime) -> Number) = JSONObject().put("values", JSONArray().apply {
            for (i in 0 until 16) {
                val t = start.plusHours(3L * i)
                put(JSONObject().put("validTime", t.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME) + "/PT3H").put("value", value(t)))
            }
        })
        return JSONObject().put(
            "properties", JSONObject().put("skyCover", layer { place.clouds(it) * 25 })
                .put("quantitativePrecipitation", layer { place.precipitation(it) * 3 })
                .put("windGust", layer { place.windKmh(it) + 10 }).put("visibility", layer { place.visibility(it) })
        )
    }

    private fun uvIndex(place: Place): JSONObject {
        val now = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS)
        fun uv(t: ZonedDateTime) = JSONObject().put("time", t.format(DateTimeFormatter.ISO_INSTANT))
            .put("uvi", place.uv(t))
        return JSONObject().put("now", uv(now)).put("forecast", JSONArray().apply { for (h in 1 until 24) put(uv(now.plusHours(h.toLong()))) })
    }

    /** Stations of AEMET's inventory (province capitals), as AEMET writes them, with their capital's municipality code. */
    private val aemetStations = listOf(
        arrayOf("402500N", "0034100W", "MADRID", "MADRID, RETIRO", "28079"),
        arrayOf("412500N", "0021000E", "BARCELONA", "BARCELONA", "08019"),
        arrayOf("372500N", "0055900W", "SEVILLA", "SEVILLA AEROPUERTO", "41091"),
        arrayOf("392900N", "0002200W", "VALENCIA", "VALENCIA", "46250"),
        arrayOf("432200N", "0082500W", "A CORUÑA", "A CORUÑA", "15030"),
        arrayOf("364000N", "0042900W", "MÁLAGA", "MÁLAGA AEROPUERTO", "29067")
    )

    private fun aemet(path: String): Any? {
        val api = "https://opendata.aemet.es/opendata/sh/"
        fun datos(name: String) = JSONObject().put("descripcion", "exito").put("estado", 200).put("datos", api + name)
        val code = Regex("""/municipio/(?:diaria|horaria)/(\d+)""").find(path)?.groupValues?.get(1)
        // The first-step answer has no metadatos URL, which AEMET's answers carry next to datos.
        return when {
            path.contains("/inventarioestaciones/") -> datos("estaciones")
            path.contains("/municipio/diaria/") -> datos("diaria-$code")
            path.contains("/municipio/horaria/") -> datos("horaria-$code")
            path.endsWith("/estaciones") -> JSONArray().apply {
                aemetStations.forEach { put(JSONObject().put("latitud", it[0]).put("longitud", it[1]).put("provincia", it[2]).put("nombre", it[3])) }
            }
            path.contains("/sh/diaria-") -> aemetDaily(municipality(path))
            path.contains("/sh/horaria-") -> aemetHourly(municipality(path))
            else -> null
        }
    }

    /** The place of a municipality: its station's position (degrees, minutes, seconds and hemisphere); Madrid for others. */
    private fun municipality(path: String): Place {
        // Only six municipality codes are known, and any other code gets Madrid's weather. AEMET
        // answers for the municipality that was asked for.
        val station = aemetStations.firstOrNull { it[4] == path.substringAfterLast('-') } ?: aemetStations[0]
        fun degrees(dms: String): Double {
            val digits = dms.dropLast(1).padStart(7, '0')
            val value = digits.substring(0, 3).toInt() + digits.substring(3, 5).toInt() / 60.0 + digits.substring(5, 7).toInt() / 3600.0
            return if (dms.last() == 'S' || dms.last() == 'W') -value else value
        }
        return Place(degrees(station[0]), degrees(station[1]))
    }

    private fun aemetSky(place: Place, t: ZonedDateTime) =
        if (place.precipitation(t) > 0) (if (place.snow(t)) "Muy nuboso con nieve" else "Muy nuboso con lluvia") else arrayOf("Despejado", "Poco nuboso", "Intervalos nubosos", "Muy nuboso", "Cubierto")[place.clouds(t)]

    /** AEMET's code of the sky [aemetSky] describes. */
    private fun aemetSkyCode(place: Place, t: ZonedDateTime) =
        if (place.precipitation(t) > 0) (if (place.snow(t)) "35" else "25") else arrayOf("11", "12", "13", "15", "16")[place.clouds(t)]

    private fun aemetDaily(place: Place): JSONArray {
        val today = ZonedDateTime.now(ZoneOffset.ofHours(1))
        val days = JSONArray()
        for (d in 0 until 7) {
            val t = today.plusDays(d.toLong()).withHour(12)
            val temps = (0 until 24).map { place.temperature(t.withHour(it)).roundToInt() }
            val feels = (0 until 24).map { place.feelsLike(t.withHour(it)).roundToInt() }
            fun range(max: Int, min: Int) = JSONObject().put("maxima", max).put("minima", min)
            // Each day has a single 00-24 entry for precipitation chance, wind and sky. AEMET's
            // daily forecast splits the nearer days into 00-12, 12-24 and six-hour periods.
            days.put(
                JSONObject().put("fecha", t.toLocalDate().toString() + "T00:00:00")
                    .put("temperatura", range(temps.max(), temps.min()))
                    .put("humedadRelativa", range(place.humidity(t) + 10, place.humidity(t) - 10))
                    .put("sensTermica", range(feels.max(), feels.min())).put("uvMax", place.uvMax(t.toLocalDate()))
                    .put("probPrecipitacion", JSONArray().put(JSONObject().put("value", place.clouds(t) * 20).put("periodo", "00-24")))
                    .put("viento", JSONArray().put(JSONObject().put("direccion", place.windName(t).replace('W', 'O')).put("velocidad", place.windKmh(t).roundToInt())))
                    .put("estadoCielo", JSONArray().put(JSONObject().put("descripcion", aemetSky(place, t)).put("value", aemetSkyCode(place, t))))
                    .put("cotaNieveProv", JSONArray().put(JSONObject().put("value", "")))
            )
        }
        return JSONArray().put(JSONObject().put("prediccion", JSONObject().put("dia", days)))
    }

    private fun aemetHourly(place: Place): JSONArray {
        val today = ZonedDateTime.now(ZoneOffset.ofHours(1)).truncatedTo(ChronoUnit.DAYS)
        val days = JSONArray()
        for (d in 0 until 2) {
            val day = today.plusDays(d.toLong())
            fun series(value: (ZonedDateTime) -> Any) = JSONArray().apply {
                for (h in 0 until 24) put(JSONObject().put("periodo", String.format("%02d", h)).put("value", value(day.withHour(h)).toString()))
            }
            fun sixHours(value: (ZonedDateTime) -> Any) = JSONArray().apply {
                for (p in 0 until 4) put(JSONObject().put("periodo", String.format("%02d%02d", p * 6, p * 6 + 6)).put("value", value(day.withHour(p * 6)).toString()))
            }
            val wind = JSONArray()
            for (h in 0 until 24) {
                val t = day.withHour(h)
                wind.put(JSONObject().put("periodo", String.format("%02d", h)).put("direccion", JSONArray().put(place.windName(t).replace('W', 'O')))
                    .put("velocidad", JSONArray().put(place.windKmh(t).roundToInt().toString())))
                wind.put(JSONObject().put("periodo", String.format("%02d", h)).put("value", (place.windKmh(t) + 10).roundToInt().toString()))
            }
            days.put(
                JSONObject().put("fecha", day.toLocalDate().toString() + "T00:00:00")
                    .put("temperatura", series { place.temperature(it).roundToInt() })
                    .put("precipitacion", series { place.precipitation(it) })
                    .put("nieve", series { if (place.snow(it)) place.precipitation(it) else 0 })
                    .put("humedadRelativa", series { place.humidity(it) })
                    .put("probPrecipitacion", sixHours { place.clouds(it) * 20 })
                    .put("probNieve", sixHours { 0 })
                    .put("sensTermica", series { place.feelsLike(it).roundToInt() })
                    .put("estadoCielo", JSONArray().apply {
                        for (h in 0 until 24) put(JSONObject().put("periodo", String.format("%02d", h)).put("descripcion", aemetSky(place, day.withHour(h))))
                    })
                    .put("vientoAndRachaMax", wind)
            )
        }
        return JSONArray().put(JSONObject().put("prediccion", JSONObject().put("dia", days)))
    }

    /** A made-up name for the one-degree square of a position, and a country by rough area. */
    private fun reverse(place: Place): JSONObject {
        // Any coordinates, sea included, get a made-up town. Nominatim names the nearest real
        // feature and answers with an error where it finds none. Outside two rough boxes for the
        // US and Spain, the country is "Country" with code "xx" instead of a real ISO code.
        val name = "Town " + abs(place.lat.toInt()) + (if (place.lat < 0) "S" else "N") + abs(place.lon.toInt()) + (if (place.lon < 0) "W" else "E")
        val country = when {
            place.lat in 24.0..50.0 && place.lon in -125.0..-66.0 -> arrayOf("us", "United States", "State ${place.lon.toInt()}")
            place.lat in 36.0..44.0 && place.lon in -10.0..4.0 -> arrayOf("es", "España", "Provincia ${place.lat.toInt()}")
            else -> arrayOf("xx", "Country", "Region")
        }
        return JSONObject().put("display_name", "$name, ${country[2]}, ${country[1]}").put(
            "address", JSONObject().put("town", name).put("state", country[2]).put("country", country[1]).put("country_code", country[0])
        )
    }

    /**
     * Nominatim search: three places named after the query (the first as asked, the others its
     * North and South namesakes), in places that follow from the query's letters; none for a blank query.
     */
    private fun search(text: String): JSONArray {
        val name = text.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
            .joinToString(" ") { word -> word.lowercase().replaceFirstChar { it.titlecase() } }
        val places = JSONArray()
        if (name.isEmpty()) return places
        val seed = name.lowercase().hashCode()
        // Every query that is not blank gets exactly three places at made-up positions. Nominatim
        // returns only places that match, and often none.
        for (i in 0 until 3) {
            val lat = round1(Math.floorMod(seed + i * 7919, 1200) / 10.0 - 60)
            val lon = round1(Math.floorMod(seed / 7 + i * 104729, 3400) / 10.0 - 170)
            val town = arrayOf(name, "North $name", "South $name")[i]
            val address = reverse(Place(lat, lon)).getJSONObject("address").put("town", town)
            places.put(
                JSONObject().put("place_id", Math.floorMod(seed + i, 1_000_000)).put("lat", lat.toString())
                    .put("lon", lon.toString()).put("name", town).put("address", address)
                    .put("display_name", "$town, ${address.getString("state")}, ${address.getString("country")}")
            )
        }
        return places
    }

    /** Foreca's radar layers (2 precipitation, 22 worldwide precipitation): a frame every 15 minutes, the last 12 up to now. */
    private fun forecaCapabilities(): JSONObject {
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        val last = now.truncatedTo(ChronoUnit.HOURS).plusMinutes(now.minute / 15 * 15L)
        val times = JSONArray((11 downTo 0).map { last.minusMinutes(it * 15L).format(DateTimeFormatter.ISO_INSTANT) })
        return JSONObject().put("images", JSONArray(listOf(2, 22).map {
            JSONObject().put("id", it).put("times", JSONObject().put("available", times))
        }))
    }

    /** A PNG tile: clear where the tile's centre has no precipitation at [time], else blue (rain) or white (snow), denser with more. */
    private fun radarTile(zoom: Int, x: Int, y: Int, time: ZonedDateTime, size: Int): ByteArray {
        val tiles = 1 shl zoom
        val lon = (x + 0.5) / tiles * 360 - 180
        val lat = Math.toDegrees(atan(sinh(PI * (1 - 2 * (y + 0.5) / tiles))))
        val place = Place(lat, lon)
        val millimetres = place.precipitation(time)
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB)
        // A single colour fills the whole tile, chosen from the precipitation at its centre. Real
        // radar tiles vary from pixel to pixel.
        if (millimetres > 0) {
            val alpha = (80 + millimetres * 100).toInt().coerceAtMost(255)
            val color = if (place.snow(time)) Color(255, 255, 255, alpha) else Color(30, 90, 255, alpha)
            image.createGraphics().apply { this.color = color; fillRect(0, 0, size, size); dispose() }
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /**
     * Open-Meteo's air-quality forecast: five days of hourly concentrations (µg/m³), higher in
     * hazier places (by position and cloud) and at the morning and evening rush hours.
     */
    private fun airQuality(place: Place): JSONObject {
        val start = ZonedDateTime.now(place.zone).truncatedTo(ChronoUnit.DAYS)
        val base = linkedMapOf("carbon_monoxide" to 220.0, "nitrogen_dioxide" to 18.0, "ozone" to 55.0,
            "sulphur_dioxide" to 6.0, "pm2_5" to 7.0, "pm10" to 14.0)
        // All six series come back whatever the hourly parameter lists, with times in the
        // longitude zone and no hourly_units. Open-Meteo returns only the variables asked for, in
        // GMT unless a timezone is given, and with their units.
        val series = base.mapValues { JSONArray() }
        val times = JSONArray()
        for (h in 0L until 120L) {
            val t = start.plusHours(h)
            times.put(t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")))
            val rush = 1 + 0.5 * cos(2 * PI * (t.hour - 8) / 12)
            val haze = 1 + (abs(place.lat) + abs(place.lon)) % 7 / 3 + place.clouds(t) / 4.0
            base.forEach { (name, level) -> series.getValue(name).put(round1(level * rush * haze)) }
        }
        val hourly = JSONObject().put("time", times)
        series.forEach { (name, values) -> hourly.put(name, values) }
        return JSONObject().put("latitude", place.lat).put("longitude", place.lon).put("hourly", hourly)
    }

    /** The National Hurricane Center's active storms: two, named by the day, whose centres drift west through the hours. */
    private fun storms(): JSONObject {
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        val names = listOf("Alberto", "Beryl", "Chris", "Debby", "Ernesto", "Francine", "Gordon", "Helene")
        val drift = (now.dayOfYear * 24 + now.hour) % 240 / 10.0
        fun storm(name: String, lat: Double, lon: Double) =
            JSONObject().put("name", name).put("latitudeNumeric", round1(lat)).put("longitudeNumeric", round1(lon))
        // Two storms are listed at every time of year, while the real feed lists only storms in
        // progress and is empty when there are none.
        return JSONObject().put("activeStorms", JSONArray()
            .put(storm(names[now.dayOfYear % 8], 15 + drift / 2, -40 - drift))
            .put(storm(names[(now.dayOfYear + 3) % 8], 20 + drift / 3, -120 - drift)))
    }

    companion object {
        private fun round1(value: Double) = (value * 10).roundToInt() / 10.0

        private val COMPASS = listOf("N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW")

        /** A compass point's name as OpenWeatherMap writes it: "SW" is "Southwest", "NNE" "North-northeast". */
        private fun compassName(code: String): String {
            val words = mapOf('N' to "north", 'E' to "east", 'S' to "south", 'W' to "west")
            val main = code.takeLast(2).let { if (it.length == 2 && it[0] == it[1]) it.take(1) else it }
            val first = if (code.length == 3) words.getValue(code[0]) + "-" else ""
            return (first + main.map { words.getValue(it) }.joinToString("")).replaceFirstChar { it.uppercase() }
        }
    }
}

/** Runs the stand-in on the given port (default 8089) until the process is stopped. */
fun main(args: Array<String>) {
    val standIn = WeatherStandIn(args.firstOrNull()?.toInt() ?: 8089).start()
    println("weather stand-in: ${standIn.baseUrl}")
}
