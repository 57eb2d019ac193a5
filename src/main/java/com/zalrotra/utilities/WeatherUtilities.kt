package com.zalrotra.utilities

import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.senseflipclockweather.R
import kotlin.math.roundToInt
import android.content.Context
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.config.RcHelper
import com.zalrotra.weather.base.TimezoneUtilities
import com.zalrotra.weather.base.WeatherUnits
import com.zalrotra.weather.data.WeatherCurrentConditionV2
import com.zalrotra.weather.data.WeatherDataV2
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.pow

/** Weather values as the screens show them: provider choice, unit conversions and formatting. */
object WeatherUtilities {

    /** The current condition stored for a location, or null when it has none. */
    @JvmStatic
    fun getCurrentCondition(context: Context?, prefs: Prefs, locationIndex: Int): WeatherCurrentConditionV2? =
        runCatching { Locations.getInstance(context)[locationIndex].weatherData?.currentCondition }.getOrNull()

    /** "si" for metric units, "us" for Fahrenheit users, as weather services ask for them. */
    @JvmStatic
    fun getUnitSystem(location: MyManualLocation, rcHelper: RcHelper, prefs: Prefs): String =
        if (ApplicationUtilities.isCelsius(prefs)) "si" else "us"

    /** The same as [getLanguageCode]. */
    @JvmStatic fun getLocale(prefs: Prefs) = getLanguageCode(prefs)

    /** The language that place names are asked in: the device's. */
    @JvmStatic
    fun getLanguageCode(prefs: Prefs): String = Locale.getDefault().language

    /**
     * The weather server of a location: the "weatherServer" setting (default 7), unless the location
     * is in the USA and NWS (2) is chosen for it, or in Spain and AEMET (16) is.
     */
    @JvmStatic
    fun getWeatherServer(location: MyManualLocation, rcHelper: RcHelper, prefs: Prefs): Int {
        val country = location.countryCode?.uppercase(Locale.ROOT) ?: ""
        if ((country == "US" || country == "USA") &&
            prefs.getBoolean("use_nws_for_usa_locations", rcHelper.remoteConfig.getBoolean("use_nws_by_default"))
        ) return 2
        if (country == "ES" &&
            prefs.getBoolean("use_aemet_for_es_locations", rcHelper.remoteConfig.getBoolean("use_aemet_by_default"))
        ) return 16
        return prefs.getString("weatherServer", "7").toIntOrNull() ?: 7
    }

    // What each server's parser stores (2 NWS, 6 MET Norway, 7 Foreca, 11 OpenWeatherMap, 12 its One
    // Call, 16 AEMET): NWS gives no pressure (a fixed filler) and MET Norway no probabilities or gusts;
    // NWS and AEMET days have no precipitation amount, and only NWS has a current probability;
    // current values come from each one's current or first hourly entry.
    private val ALL_SERVERS = setOf(2, 6, 7, 11, 12, 16)
    /** The same as [showCurrentPressure]. */
    @JvmStatic fun hasPressure(server: Int) = showCurrentPressure(server)
    @JvmStatic fun isPressureSupported(server: Int) = showCurrentPressure(server)
    @JvmStatic fun shouldShowPressure(server: Int) = showCurrentPressure(server)

    /** The same as [hasRainValue]: the hourly pages' amounts. */
    @JvmStatic fun hasPrecipitationQuantity(server: Int) = hasRainValue(server)
    @JvmStatic fun isPrecipitationAmountSupported(server: Int) = hasRainValue(server)

    /** The same as [showForecastPrecipitationAmount]. */
    @JvmStatic fun hasPrecipitationAmount(server: Int) = showForecastPrecipitationAmount(server)

    /** The same as [hasWindGust]. */
    @JvmStatic fun isWindGustsSupported(server: Int) = hasWindGust(server)

    /** The same as [hasUvIndex]. */
    @JvmStatic fun isUvIndexSupported(server: Int) = hasUvIndex(server)

    @JvmStatic fun showCurrentPressure(server: Int) = server in setOf(6, 7, 11, 12)
    @JvmStatic fun showCurrentPrecipitation(server: Int) = server == 2
    @JvmStatic fun showCurrentPrecipitationAmount(server: Int) = server in setOf(2, 6, 7, 12, 16)
    @JvmStatic fun showCurrentWind(server: Int) = server in ALL_SERVERS
    @JvmStatic fun showUVIndex(server: Int) = server in setOf(2, 7, 12)
    @JvmStatic fun showForecastPrecipitationAmount(server: Int) = server in setOf(6, 7, 11, 12)
    @JvmStatic fun showForecastPrecipitation(server: Int) = server in setOf(2, 7, 11, 12, 16)
    @JvmStatic fun showForecastWind(server: Int) = server in ALL_SERVERS
    /** Hourly precipitation amounts. */
    @JvmStatic fun hasRainValue(server: Int) = server in ALL_SERVERS
    /** Hourly precipitation probabilities. */
    @JvmStatic fun hasSnowValue(server: Int) = server in setOf(2, 7, 11, 12, 16)
    @JvmStatic fun hasFeelsLike(server: Int) = server in ALL_SERVERS
    @JvmStatic fun hasWindGust(server: Int) = server in setOf(2, 7, 12, 16)
    @JvmStatic fun hasUvIndex(server: Int) = server in setOf(2, 6, 7, 12)

    /** The same server as [getWeatherServer], under the callers' other names. */
    @JvmStatic fun getWeatherProvider(location: MyManualLocation, rcHelper: RcHelper, prefs: Prefs) = getWeatherServer(location, rcHelper, prefs)
    @JvmStatic fun getPeriodType(location: MyManualLocation, rcHelper: RcHelper, prefs: Prefs) = getWeatherServer(location, rcHelper, prefs)
    @JvmStatic fun getRegionCode(location: MyManualLocation, rcHelper: RcHelper, prefs: Prefs) = getWeatherServer(location, rcHelper, prefs)
    @JvmStatic fun getWeatherProviderId(location: MyManualLocation, rcHelper: RcHelper, prefs: Prefs) = getWeatherServer(location, rcHelper, prefs)

    /** The server the "weatherServer" setting names (default 7). */
    @JvmStatic fun getWeatherProvider(prefs: Prefs): Int = prefs.getString("weatherServer", "7").toIntOrNull() ?: 7

    /** The same index as [getCurrentHourIndex], under the callers' other names. */
    @JvmStatic fun getFirstHourIndex(context: Context, prefs: Prefs, weatherData: WeatherDataV2?, locationIndex: Int) = getCurrentHourIndex(context, prefs, weatherData, locationIndex)
    @JvmStatic fun getHourlyOffset(context: Context, prefs: Prefs, weatherData: WeatherDataV2?, locationIndex: Int) = getCurrentHourIndex(context, prefs, weatherData, locationIndex)
    @JvmStatic fun getHourOffset(context: Context, prefs: Prefs, weatherData: WeatherDataV2?, locationIndex: Int) = getCurrentHourIndex(context, prefs, weatherData, locationIndex)
    @JvmStatic fun getHourlyStartIndex(context: Context, prefs: Prefs, weatherData: WeatherDataV2?, locationIndex: Int) = getCurrentHourIndex(context, prefs, weatherData, locationIndex)
    @JvmStatic fun getHourlyIndex(context: Context, prefs: Prefs, weatherData: WeatherDataV2?, locationIndex: Int) = getCurrentHourIndex(context, prefs, weatherData, locationIndex)

    /**
     * The index of the first hour of the first day that is not yet past in the location's zone,
     * 0 when every hour is past.
     */
    @JvmStatic
    fun getCurrentHourIndex(context: Context, prefs: Prefs, weatherData: WeatherDataV2?, locationIndex: Int): Int {
        val hours = weatherData?.getDetailedCondition(0)?.hourlyConditions ?: return 0
        val timezone = runCatching { Locations.getInstance(context)[locationIndex].timezone }.getOrNull()
        val now = Calendar.getInstance(TimezoneUtilities.getTimeZone(timezone))
        val format = SimpleDateFormat("yyMMdd", Locale.US).apply { timeZone = now.timeZone }
        val today = format.format(now.time)
        val hour = now[Calendar.HOUR_OF_DAY]
        val index = hours.indexOfFirst {
            val date = it.localDate ?: ""
            date > today || (date == today && it.localTime >= hour)
        }
        return if (index < 0) 0 else index
    }

    /** The wind speed unit the settings select, as stored. */
    @JvmStatic
    fun getSpeedUnit(prefs: Prefs): String = ApplicationUtilities.getWindSpeedUnit(prefs)

    /** The same as [celsiusToFahrenheit]. */
    @JvmStatic fun toFahrenheit(celsius: Float) = celsiusToFahrenheit(celsius)

    @JvmStatic
    fun celsiusToFahrenheit(celsius: Float): Float = celsius * 9f / 5f + 32f

    /** A Celsius value in the selected unit. */
    @JvmStatic
    fun convertTemperature(celsius: Float, isCelsius: Boolean): Float =
        if (isCelsius) celsius else celsiusToFahrenheit(celsius)

    /** Millibars (hPa) in the selected unit. */
    @JvmStatic
    fun convertPressure(mb: Float, unit: WeatherUnits.PressureUnit): Float = when (unit) {
        WeatherUnits.PressureUnit.mbar, WeatherUnits.PressureUnit.hpa -> mb
        WeatherUnits.PressureUnit.pa -> mb * 100f
        WeatherUnits.PressureUnit.kpa -> mb / 10f
        WeatherUnits.PressureUnit.atm -> mb / 1013.25f
        WeatherUnits.PressureUnit.bar -> mb / 1000f
        WeatherUnits.PressureUnit.mmhg -> mb * 0.750062f
        WeatherUnits.PressureUnit.inhg -> mb * 0.02953f
    }

    /** The same as [hasWindChill]. */
    @JvmStatic fun isWindChillApplicable(celsius: Float, windKmph: String?) = hasWindChill(celsius, windKmph)

    /** Wind chill is defined at 10 °C or below with wind over 4.8 km/h. */
    @JvmStatic
    fun hasWindChill(celsius: Float, windKmph: String?): Boolean {
        val wind = windKmph?.toFloatOrNull() ?: return false
        return celsius <= 10f && wind > 4.8f
    }

    /** The same as [getWindChill]. */
    @JvmStatic fun getWindChillCelsius(celsius: Float, windKmph: String?) = getWindChill(celsius, windKmph)

    /** The wind-chill temperature in Celsius (the North American formula). */
    @JvmStatic
    fun getWindChill(celsius: Float, windKmph: String?): Float {
        val v = (windKmph?.toFloatOrNull() ?: 0f).toDouble().pow(0.16).toFloat()
        return 13.12f + 0.6215f * celsius - 11.37f * v + 0.3965f * celsius * v
    }

    /** The same as [getBeaufortScale]. */
    @JvmStatic fun getWindSpeedIndex(windKmph: String?) = getBeaufortScale(windKmph)

    /** The Beaufort force of a speed in km/h. */
    @JvmStatic
    fun getBeaufortScale(windKmph: String?): Int {
        val speed = windKmph?.toFloatOrNull() ?: 0f
        val limits = floatArrayOf(2f, 6f, 13f, 21f, 31f, 41f, 51f, 62f, 75f, 90f, 104f, 120f)
        return limits.indexOfFirst { speed < it }.let { if (it < 0) 12 else it }
    }

    /** A speed in km/h as text in the selected unit, with at most one decimal. */
    @JvmStatic
    fun formatWindSpeed(windKmph: Float, unit: WeatherUnits.WindSpeedUnit): String {
        val value = when (unit) {
            WeatherUnits.WindSpeedUnit.kmph -> windKmph
            WeatherUnits.WindSpeedUnit.mps -> windKmph / 3.6f
            WeatherUnits.WindSpeedUnit.mph -> windKmph * 0.621371f
            WeatherUnits.WindSpeedUnit.knots -> windKmph * 0.539957f
            WeatherUnits.WindSpeedUnit.beaufort -> getBeaufortScale(windKmph.toString()).toFloat()
        }
        return DecimalFormat("0.#").format(value)
    }

    /** Snow conditions (ids 23 to 28, flurries 39), and icy or sleet ones at or below freezing. */
    @JvmStatic
    fun isSnowCondition(celsius: Float, conditionId: Int): Boolean =
        conditionId in 23..28 || conditionId == 39 || (conditionId in 29..33 && celsius <= 0f)

    /** The same as [formatPrecipitation]. */
    @JvmStatic fun getPrecipitationText(context: Context, snowAdjusted: Boolean, weatherSource: Int, mm: String?, conditionId: Int, celsius: Float, unit: WeatherUnits.PrecipitationUnit, appendUnit: Boolean) = formatPrecipitation(context, snowAdjusted, weatherSource, mm, conditionId, celsius, unit, appendUnit)

    /**
     * Millimetres of water as text in the selected unit. Snow, when snowAdjusted, counts ten times
     * its water; snow stays in mm unless inches are chosen (the label of PrecipitationUtils).
     */
    @JvmStatic
    fun formatPrecipitation(
        context: Context, snowAdjusted: Boolean, weatherSource: Int, mm: String?, conditionId: Int,
        celsius: Float, unit: WeatherUnits.PrecipitationUnit, appendUnit: Boolean
    ): String {
        val snow = isSnowCondition(celsius, conditionId)
        var value = mm?.replace(",", ".")?.toFloatOrNull() ?: 0f
        if (snowAdjusted && snow) value *= 10f
        value = when {
            unit == WeatherUnits.PrecipitationUnit.`in` -> value / 25.4f
            unit == WeatherUnits.PrecipitationUnit.cm && !snow -> value / 10f
            else -> value
        }
        val text = DecimalFormat("0.##").format(value)
        return if (appendUnit) text + " " + com.zalrotra.precipitation.PrecipitationUtils.getUnitLabel(context, conditionId, celsius, unit) else text
    }

    /**
     * A wind text ("12 kmph" or "12 kmph NW") in the selected unit: the number, then the unit's
     * label when [withUnit], then the direction when [withDirection].
     */
    @JvmStatic
    fun formatWindSpeed(
        context: Context, windText: String, unit: WeatherUnits.WindSpeedUnit, withUnit: Boolean, withDirection: Boolean
    ): String {
        val parts = windText.trim().split(Regex("\\s+"))
        var text = formatWindSpeed(parts.firstOrNull()?.replace(",", ".")?.toFloatOrNull() ?: 0f, unit)
        if (withUnit) text += " " + getWindUnitLabel(context, unit)
        if (withDirection && parts.size > 2) text += " " + parts[2]
        return text
    }

    /** The label of a wind speed unit. */
    @JvmStatic
    fun getWindUnitLabel(context: Context, unit: WeatherUnits.WindSpeedUnit): String = when (unit) {
        WeatherUnits.WindSpeedUnit.kmph -> "km/h"
        WeatherUnits.WindSpeedUnit.mps -> "m/s"
        WeatherUnits.WindSpeedUnit.mph -> "mph"
        WeatherUnits.WindSpeedUnit.knots -> "kn"
        WeatherUnits.WindSpeedUnit.beaufort -> "Bft"
    }

    /** The same as [getWindDirectionText]. */
    @JvmStatic fun formatWindDirection(context: Context, direction: Int) = getWindDirectionText(context, direction)

    /** The compass point (0 = N, 1 = NNE, ... 15 = NNW) as text. */
    @JvmStatic
    fun getWindDirectionText(context: Context, direction: Int): String =
        BaseWeatherUtilities.compass[Math.floorMod(direction, BaseWeatherUtilities.compass.size)]

    /** The same as [getWindDirectionIcon]. */
    @JvmStatic fun getWindDirectionDrawable(windDir: String?) = getWindDirectionIcon(windDir)
    @JvmStatic fun getWindDirectionIconResource(windDir: String?) = getWindDirectionIcon(windDir)

    /** The arrow drawn for a wind from [windDir] degrees (eight arrows, 45 degrees apart). */
    @JvmStatic
    fun getWindDirectionIcon(windDir: String?): Int {
        val degrees = windDir?.replace(",", ".")?.toFloatOrNull() ?: 0f
        return WIND_ARROWS[Math.floorMod(Math.round(degrees / 45f), WIND_ARROWS.size)]
    }

    /** A Celsius value in the selected unit, rounded to whole degrees. */
    @JvmStatic
    fun convertTemp(celsius: Number, isCelsius: Boolean): Int =
        convertTemperature(celsius.toFloat(), isCelsius).roundToInt()

    /** Whole degrees with the degree sign: "21°". */
    @JvmStatic
    fun formatTemp(temperature: Int, isCelsius: Boolean): String = "$temperature°"

    /** The lowest top of a wind chart's scale, so that light winds stay low on it. */
    @JvmStatic
    fun getMinWindScale(unit: WeatherUnits.WindSpeedUnit): Float = when (unit) {
        WeatherUnits.WindSpeedUnit.kmph -> 20f
        WeatherUnits.WindSpeedUnit.mph -> 12f
        WeatherUnits.WindSpeedUnit.mps -> 6f
        WeatherUnits.WindSpeedUnit.knots -> 10f
        WeatherUnits.WindSpeedUnit.beaufort -> 4f
    }

    /** A relative humidity in percent, as text without the sign. */
    @JvmStatic
    fun formatHumidity(humidity: Int): String = humidity.toString()

    /** A Celsius value in the selected unit, in whole degrees: "21°", or with [withUnit] "21°C" (or "70°F"). */
    @JvmStatic
    fun formatTempWithUnit(celsius: Float, isCelsius: Boolean, withUnit: Boolean): String =
        convertTemperature(celsius, isCelsius).roundToInt().toString() + "°" + if (!withUnit) "" else if (isCelsius) "C" else "F"

    /** The same text as [formatTempWithUnit]; the unit sign unless [withUnit] is false. */
    @JvmStatic
    @JvmOverloads
    fun formatTemperature(celsius: Number, isCelsius: Boolean, withUnit: Boolean = true): String =
        formatTempWithUnit(celsius.toFloat(), isCelsius, withUnit)

    /** A stored Celsius text as [formatTemperature] shows it; text that is no number reads as 0. */
    @JvmStatic
    @JvmOverloads
    fun formatTemperature(celsius: String?, isCelsius: Boolean, withUnit: Boolean = true): String =
        formatTempWithUnit(celsius?.replace(",", ".")?.toFloatOrNull() ?: 0f, isCelsius, withUnit)

    /** A day's name, as [BaseWeatherUtilities.getWeekdayName] gives it. */
    @JvmStatic
    fun getDayName(dayOfWeek: Int, context: Context?): String = BaseWeatherUtilities.getWeekdayName(dayOfWeek)

    /** The same as [getDayName]. */
    @JvmStatic
    fun getDayOfWeekName(dayOfWeek: Int, context: Context?): String = BaseWeatherUtilities.getWeekdayName(dayOfWeek)

    /** A stored Celsius text as [formatTempWithUnit] shows it; text that is no number reads as 0. */
    @JvmStatic
    fun formatTemperatureText(celsius: String?, isCelsius: Boolean): String =
        formatTempWithUnit(celsius?.replace(",", ".")?.toFloatOrNull() ?: 0f, isCelsius, false)

    /** Millibars as text in the selected unit, with its label; "" when there is no value. */
    @JvmStatic
    fun formatPressure(context: Context, mb: String?, unit: WeatherUnits.PressureUnit): String {
        val value = mb?.replace(",", ".")?.toFloatOrNull() ?: return ""
        val pattern = if (unit == WeatherUnits.PressureUnit.mbar || unit == WeatherUnits.PressureUnit.hpa) "0" else "0.##"
        return DecimalFormat(pattern).format(convertPressure(value, unit)) + " " + unit.name.replace("hg", "Hg")
    }

    /** Kilometres as text in the selected unit, with its label; "" when there is no value. */
    @JvmStatic
    fun formatVisibility(context: Context, km: String?, unit: WeatherUnits.VisibilityUnit): String {
        val value = km?.replace(",", ".")?.toFloatOrNull() ?: return ""
        val converted = if (unit == WeatherUnits.VisibilityUnit.mi) value * 0.621371f else value
        return DecimalFormat("0.#").format(converted) + " " + unit.name
    }

    /** The same as [usesPrecipitationProbability]. */
    @JvmStatic fun hasPrecipitationPercentage(server: Int) = usesPrecipitationProbability(server)
    @JvmStatic fun isPrecipitationProbabilitySupported(server: Int) = usesPrecipitationProbability(server)
    @JvmStatic fun hasPrecipitationProbability(server: Int) = usesPrecipitationProbability(server)

    /** Servers whose forecasts give a chance of precipitation (NWS, Foreca, OWM and its One Call, AEMET; not MET Norway). */
    @JvmStatic
    fun usesPrecipitationProbability(server: Int): Boolean = showForecastPrecipitation(server)

    /** Conditions worth marking on a chart: storms, heavy snow, and heat or frost past 35 °C or -10 °C. */
    @JvmStatic
    fun isHighlightedCondition(celsius: Float, conditionId: Int): Boolean =
        conditionId in 3..4 || conditionId in 37..39 || conditionId == 47 || conditionId in 41..43 || celsius >= 35f || celsius <= -10f

    /** Today's day of the month where the location is. */
    @JvmStatic
    fun getLocalDay(context: Context, prefs: Prefs, locationIndex: Int): Int {
        val location = Locations.getInstance(context).myManualLocations.getOrNull(locationIndex)
        val calendar = Calendar.getInstance(TimezoneUtilities.getTimeZone(location?.timezone))
        return calendar[Calendar.DAY_OF_MONTH]
    }

    private val WIND_ARROWS = intArrayOf(
        R.drawable.wind_dir_n, R.drawable.wind_dir_ne, R.drawable.wind_dir_e, R.drawable.wind_dir_se,
        R.drawable.wind_dir_s, R.drawable.wind_dir_sw, R.drawable.wind_dir_w, R.drawable.wind_dir_nw
    )
}
