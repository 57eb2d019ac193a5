package com.zalrotra.common.weather

import com.zalrotra.common.addDays
import com.zalrotra.sunmoon.sm.MoonTimes
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.base.TimezoneUtilities
import com.zalrotra.weather.data.WeatherForecastConditionV2
import com.zalrotra.weather.parsers.metno.SunHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ln

/** Values the parsers work out from what a provider reports. */
object BaseWeatherUtilities {

    /** The 16 compass points from north, clockwise. */
    val compass = arrayOf("N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW")

    /** The same as [getWindDirection]. */
    @JvmStatic fun parseWindDirection(degrees: String?) = getWindDirection(degrees)

    /** The compass point (0 = N ... 15 = NNW) a wind from [degrees] comes from. */
    @JvmStatic
    fun getWindDirection(degrees: String?): Int =
        Math.floorMod(Math.round((degrees?.replace(",", ".")?.toFloatOrNull() ?: 0f) / 22.5f), 16)

    /** The same as [getWindDirectionName]. */
    @JvmStatic fun getWindDirectionShort(degrees: String?) = getWindDirectionName(degrees)
    @JvmStatic fun windDirectionToShort(degrees: String?) = getWindDirectionName(degrees)

    /** A direction in degrees as a 16-point compass name ("N", "NNE", ...); "" when not a number. */
    @JvmStatic
    fun getWindDirectionName(degrees: String?): String {
        val value = degrees?.toFloatOrNull() ?: return ""
        return compass[(((value % 360 + 360) % 360 + 11.25f) / 22.5f).toInt() % 16]
    }

    /** The name of a Calendar.DAY_OF_WEEK value in the device language. */
    @JvmStatic
    fun getWeekdayName(dayOfWeek: Int): String {
        val c = Calendar.getInstance()
        c.set(Calendar.DAY_OF_WEEK, dayOfWeek)
        return SimpleDateFormat("EEEE", Locale.getDefault()).format(c.time)
    }

    /** The same name as [getWeekdayName]. */
    @JvmStatic
    fun getDayOfWeekName(dayOfWeek: Int): String = getWeekdayName(dayOfWeek)

    /** The Calendar.DAY_OF_WEEK of a yyMMdd date; 0 when it does not parse. */
    @JvmStatic
    fun getDayOfWeek(localDate: String?): Int {
        val date = runCatching { SimpleDateFormat("yyMMdd", Locale.US).parse(localDate ?: "") }.getOrNull() ?: return 0
        return Calendar.getInstance().apply { time = date }[Calendar.DAY_OF_WEEK]
    }

    /** The dew point in Celsius of a temperature and a relative humidity above 0 (Magnus formula). */
    @JvmStatic
    fun dewPointCelsius(celsius: Float, humidity: Float): Float {
        val g = ln(humidity / 100.0) + 17.62 * celsius / (243.12 + celsius)
        return (243.12 * g / (17.62 - g)).toFloat()
    }

    /** The dew point as whole degrees Celsius; "" without a humidity. */
    @JvmStatic
    fun calculateDewPoint(celsius: Float, humidity: String?): String {
        val rh = humidity?.toFloatOrNull()?.takeIf { it > 0 } ?: return ""
        return Math.round(dewPointCelsius(celsius, rh)).toString()
    }

    @JvmStatic
    fun calculateDewPoint(celsius: String?, humidity: String?): String =
        calculateDewPoint(celsius?.toFloatOrNull() ?: 0f, humidity)

    /** Feels-like in whole degrees Celsius: the wind chill where it applies, else the temperature. */
    @JvmStatic
    fun calculateFeelsLike(celsius: Float, windKmph: String?): String = Math.round(
        if (WeatherUtilities.hasWindChill(celsius, windKmph)) WeatherUtilities.getWindChill(celsius, windKmph) else celsius
    ).toString()

    @JvmStatic
    fun calculateFeelsLike(celsius: String?, windKmph: String?): String =
        calculateFeelsLike(celsius?.toFloatOrNull() ?: 0f, windKmph)

    /**
     * The heat index (the US National Weather Service's regression) in whole degrees Celsius; below
     * 27 °C, or without a humidity, the temperature itself.
     */
    @JvmStatic
    fun calculateHeatIndex(celsius: String?, humidity: String?): String {
        val c = celsius?.toFloatOrNull() ?: return celsius ?: ""
        val rh = humidity?.toDoubleOrNull()
        if (c < 27f || rh == null) return Math.round(c).toString()
        val t = c * 9.0 / 5 + 32
        val f = -42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh - 0.00683783 * t * t -
            0.05481717 * rh * rh + 0.00122874 * t * t * rh + 0.00085282 * t * rh * rh - 0.00000199 * t * t * rh * rh
        return Math.round((f - 32) * 5 / 9).toString()
    }

    /** The same as [updateForLocation]. */
    @JvmStatic fun applyLocationInfo(day: WeatherForecastConditionV2, latitude: Double, longitude: Double, timezone: String?) = updateForLocation(day, latitude, longitude, timezone)

    /** Sets the sun and moon times of a forecast day at a location, in the location's time zone. */
    @JvmStatic
    fun updateForLocation(day: WeatherForecastConditionV2, latitude: Double, longitude: Double, timezone: String?) {
        val zone = TimezoneUtilities.getTimeZone(timezone)
        val date = runCatching { SimpleDateFormat("yyMMdd", Locale.US).apply { timeZone = zone }.parse(day.localDate) }
            .getOrNull() ?: return
        day.sunrise = SunHelper.getSunTime(latitude, longitude, zone.id, true, date)
        day.sunset = SunHelper.getSunTime(latitude, longitude, zone.id, false, date)
        val (rise, set) = moonTimesWithin(Calendar.getInstance(zone).apply { time = date }, 1, latitude, longitude)
        day.moonrise = rise?.let { Calendar.getInstance(zone).apply { time = it } }
        day.moonset = set?.let { Calendar.getInstance(zone).apply { time = it } }
    }

    /**
     * The first moon rise and the first moon set within the place's [days] days from [start], its
     * midnight in its zone; null where there is none. MoonTimes searches the device's day around
     * the date it is given, so the device days around each of the place's midnights are searched,
     * and the times kept are those within the place's days.
     */
    @JvmStatic
    fun moonTimesWithin(start: Calendar, days: Int, latitude: Double, longitude: Double): Pair<Date?, Date?> {
        val end = start.addDays(days).time
        val moons = (0..days).map { MoonTimes.computeMoonTimes(start.addDays(it).time, latitude, longitude) }
        fun first(times: List<Date?>) = times.filterNotNull().filter { it >= start.time && it < end }.minOrNull()
        return first(moons.map { it.rise }) to first(moons.map { it.set })
    }
}
