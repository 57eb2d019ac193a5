/*
 * Stand-in for the weather providers, which cannot be reached from here: a small HTTP server on
 * 127.0.0.1 that answers the requests of the app's parsers in each provider's format, with values
 * computed from the request (coordinates and the current time). The app is pointed at it by the
 * preference "server_base_url"; the provider's host is the first path segment of each request.
 * Served: MET Norway Locationforecast 2.0 (/api.met.no/...) and Foreca (/pfa.foreca.com/...).
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sin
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
        val place = Place(query["lat"]?.toDoubleOrNull() ?: 0.0, query["lon"]?.toDoubleOrNull() ?: 0.0)
        val body = when (host) {
            "api.met.no" -> metNo(place)
            "pfa.foreca.com" -> foreca(place)
            else -> null
        }
        synchronized(requests) { requests[host] = (requests[host] ?: 0) + 1 }
        val bytes = (body?.toString() ?: "{\"error\":\"unknown service\"}").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The weather of a place at a time: smooth in the hour of day, varied by place and day. */
    private class Place(val lat: Double, val lon: Double) {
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
    }

    private fun metNo(place: Place): JSONObject {
        val start = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS)
        val series = JSONArray()
        for (h in 0 until 72) {
            val t = start.plusHours(h.toLong())
            val symbol = when {
                place.precipitation(t) > 0 -> if (place.snow(t)) "snow" else if (place.clouds(t) == 3) "lightrain" else "rain"
                else -> arrayOf("clearsky_day", "fair_day", "partlycloudy_day", "cloudy", "cloudy")[place.clouds(t)]
            }
            val details = JSONObject()
                .put("air_temperature", place.temperature(t))
                .put("wind_from_direction", place.windDegrees(t))
                .put("wind_speed", round1(place.windKmh(t) / 3.6))
                .put("relative_humidity", place.humidity(t))
                .put("air_pressure_at_sea_level", place.pressure(t))
                .put("cloud_area_fraction", place.clouds(t) * 25)
                .put("dew_point_temperature", round1(place.temperature(t) - (100 - place.humidity(t)) / 5.0))
                .put("ultraviolet_index_clear_sky", if (t.withZoneSameInstant(place.zone).hour in 9..16) 4 else 0)
            val data = JSONObject().put("instant", JSONObject().put("details", details))
            data.put(
                "next_1_hours", JSONObject()
                    .put("summary", JSONObject().put("symbol_code", symbol))
                    .put("details", JSONObject().put("precipitation_amount", place.precipitation(t)))
            )
            series.put(JSONObject().put("time", t.format(DateTimeFormatter.ISO_INSTANT)).put("data", data))
        }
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
            .put("tf", place.temperature(now) - 1).put("pr", place.precipitation(now)).put("uv", 3)
            .put("ws", place.windKmh(now)).put("wn", "N").put("wd", place.windDegrees(now))
            .put("rh", place.humidity(now)).put("p", place.pressure(now)).put("pa", place.pressure(now) - 5)
            .put("v", 10000).put("dp", round1(place.temperature(now) - 5))
        val daily = JSONArray()
        for (d in 0 until 7) {
            val day = now.plusDays(d.toLong())
            val temps = (0 until 24).map { place.temperature(day.withHour(it)) }
            daily.put(
                JSONObject().put("dt", day.toLocalDate().toString()).put("tx", temps.max()).put("tn", temps.min())
                    .put("s", symbol(day.withHour(12))).put("pr", place.precipitation(day.withHour(12)) * 6)
                    .put("pp", place.clouds(day) * 20).put("ws", place.windKmh(day)).put("wn", "W")
                    .put("wd", place.windDegrees(day)).put("rn", place.humidity(day) - 10).put("rx", place.humidity(day) + 10)
                    .put("pn", place.pressure(day) - 2).put("px", place.pressure(day) + 2)
                    .put("pan", place.pressure(day) - 7).put("pax", place.pressure(day) - 3).put("uv", 4)
                    .put("sr", "06:30").put("ss", "19:45").put("mr", "21:10").put("ms", "09:05")
            )
        }
        val hourly = JSONArray()
        val first = now.truncatedTo(ChronoUnit.HOURS)
        for (h in 0 until 48) {
            val t = first.plusHours(h.toLong())
            hourly.put(
                JSONObject().put("dt", t.format(minutes)).put("t", place.temperature(t)).put("tf", place.temperature(t) - 1)
                    .put("s", symbol(t)).put("ws", place.windKmh(t)).put("wg", place.windKmh(t) + 8).put("wn", "SW")
                    .put("wd", place.windDegrees(t)).put("p", place.pressure(t)).put("pa", place.pressure(t) - 5)
                    .put("cc", place.clouds(t) * 25).put("pp", place.clouds(t) * 20).put("pr", place.precipitation(t))
                    .put("dp", round1(place.temperature(t) - 5)).put("uv", 2).put("rh", place.humidity(t)).put("v", 10)
            )
        }
        return JSONObject().put("cc", cc).put("location", JSONObject().put("tzdiff", place.zone.totalSeconds / 3600))
            .put("daily", daily).put("hourly", hourly)
    }

    companion object {
        private fun round1(value: Double) = (value * 10).roundToInt() / 10.0
    }
}

/** Runs the stand-in on the given port (default 8089) until the process is stopped. */
fun main(args: Array<String>) {
    val standIn = WeatherStandIn(args.firstOrNull()?.toInt() ?: 8089).start()
    println("weather stand-in: ${standIn.baseUrl}")
}
