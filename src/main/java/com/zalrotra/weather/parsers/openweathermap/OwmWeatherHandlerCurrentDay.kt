/*
 * A SAX handler that fills the current condition of weatherData from a current-weather XML
 * document, one element at a time. weatherData may be assigned before parsing; startDocument
 * creates one only if it is null. A "city" element must arrive before the elements that write to
 * the condition, because city creates the condition object. The inTimezone and inWind flags are
 * set on element start and cleared on element end, so characters reads only timezone text and
 * speed and direction apply only inside a wind element. Feels-like temperature and dew point are
 * computed when pressure appears, from whatever temperature, wind speed and humidity were already
 * stored.
 */
package com.zalrotra.weather.parsers.openweathermap

import androidx.core.graphics.drawable.zc.uwiNNGvR
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.weather.base.TimezoneUtilities
import com.zalrotra.weather.data.WeatherCurrentConditionV2
import com.zalrotra.weather.data.WeatherDataV2
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

class OwmWeatherHandlerCurrentDay : DefaultHandler() {

    private var inTimezone = false
    var weatherData: WeatherDataV2? = null
    private var inWind = false
    /**
     * Set only by a city element; any branch that writes to it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentCondition: WeatherCurrentConditionV2

    companion object {
        @JvmStatic
        fun parseSunTime(time: String?): Calendar {
            // The calendar starts at the current time. That time is returned for null, empty or
            // not exactly 19-character input, and also when parsing throws.
            val cal = Calendar.getInstance()
            if (time == null) return cal
            try {
                if (time.isEmpty()) return cal
                if (time.length != 19) return cal
                cal.time = SimpleDateFormat(uwiNNGvR.pysWFdHNnmDxIC).parse(time.substring(0, 19))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return cal
        }

        @JvmStatic
        fun todayMidnight(): Calendar {
            val cal = Calendar.getInstance()
            // Gives today's date in the default time zone with hour and minute set to zero.
            // Seconds and milliseconds keep the clock's current values.
            cal[Calendar.YEAR] = Calendar.getInstance()[Calendar.YEAR]
            cal[Calendar.MONTH] = Calendar.getInstance()[Calendar.MONTH]
            cal[Calendar.DAY_OF_MONTH] = Calendar.getInstance()[Calendar.DAY_OF_MONTH]
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            return cal
        }
    }

    override fun characters(ch: CharArray, start: Int, length: Int) {
        // The text is read as an offset in seconds, with "0B" taken as zero. Integer division
        // truncates to whole hours toward zero, so 19800 gives 5 and -12600 gives -3.
        if (inTimezone) {
            val tz = String(ch, start, length)
            // NumberFormatException may appear if there is no internet connection
            val tzNum: String

            try {
                tzNum = (if (tz == "0B") "0" else tz).toInt().toString()
                currentCondition.timezoneNormalized = TimezoneUtilities.normalizeTimezone("" + (tzNum.toInt() / 3600))
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
    }

    override fun endDocument() {
    }

    override fun endElement(namespaceURI: String?, localName: String?, qName: String?) {
        if (localName.equals("city", ignoreCase = true)) {

        } else if (localName.equals("wind", ignoreCase = true)) {
            inWind = false
        } else if (localName.equals("timezone", ignoreCase = true)) {
            inTimezone = false
        }
    }

    override fun startDocument() {
        // A preassigned object is kept, so parsing writes into existing data.
        weatherData = weatherData ?: WeatherDataV2()
    }

    override fun startElement(
        namespaceURI: String?,
        localName: String?,
        qName: String?,
        atts: Attributes?
    ) {
        if (localName.equals("city", ignoreCase = true)) {
            // A fresh condition replaces any previous one, so repeated parsing does not mix old
            // and new values.
            weatherData!!.currentCondition = null
            weatherData!!.currentCondition = WeatherCurrentConditionV2()
            val day = Calendar.getInstance().time
            currentCondition = weatherData!!.currentCondition
            // The date is today's on the device clock and default zone, not the location's.
            currentCondition.localDate = SimpleDateFormat("yyMMdd").format(day)
        } else if (localName.equals("timezone", ignoreCase = true)) {
            inTimezone = true
        } else if (localName.equals("sun", ignoreCase = true)) {
            currentCondition.sunrise = parseSunTime(atts!!.getValue("rise"))
            currentCondition.sunset = parseSunTime(atts.getValue("set"))
            // If sunrise and sunset come out equal, both are replaced with today's midnight.
            if (currentCondition.sunrise.timeInMillis == currentCondition.sunset.timeInMillis) {
                currentCondition.sunrise = todayMidnight()
                currentCondition.sunset = todayMidnight()
            }
        } else if (localName.equals("temperature", ignoreCase = true)) {
            // The temperature is rounded to whole degrees, so 21.6 becomes 22.0.
            currentCondition.tempCelsius = Math.round(atts!!.getValue("value").toDouble()).toFloat()
            currentCondition.dayofWeek = ""
        } else if (localName.equals("humidity", ignoreCase = true)) {
            currentCondition.humidity = atts!!.getValue("value")
        } else if (localName.equals("pressure", ignoreCase = true)) {
            var pressureMillibars = 0.0
            // A decimal comma is accepted, so "1013,5" becomes 1013.5. Unparsable text is stored
            // as "0.0".
            val pressureValue = atts!!
                .getValue("value")
                .replace(",", ".")
            try {
                pressureMillibars = pressureValue.toDouble()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            currentCondition.pressureMb = "" + pressureMillibars
            currentCondition.pressureCityLevelMb = currentCondition.pressureMb

            // use real feel temperatures
            currentCondition.feelsLikeCelsius = BaseWeatherUtilities.calculateFeelsLike(
                currentCondition.tempCelsius,
                currentCondition.windSpeedKmph
            )
            currentCondition.dewPointCelsius = BaseWeatherUtilities.calculateDewPoint(
                currentCondition.tempCelsius,
                currentCondition.humidity
            )
        }
        // This chain is separate from the one above, so it is tested for every element too. inWind
        // keeps speed and direction elements outside a wind element from being read.
        if (localName.equals("wind", ignoreCase = true)) {
            inWind = true
        } else if (localName.equals("speed", ignoreCase = true)) {
            if (inWind) {
                val df = DecimalFormat("#.#")
                // The value is multiplied by 3.6, converting metres per second to km/h, so 5
                // becomes "18.0".
                currentCondition.windSpeedKmph = "" + atts!!.getValue("value").toDouble() * 3.6
            }
        } else if (localName.equals("direction", ignoreCase = true)) {
            if (inWind) {
                // This uses the speed text already stored, so speed must come before direction in
                // the wind element for the string to include it.
                currentCondition.windConditionKmph =
                    currentCondition.windSpeedKmph + " kmph " + atts!!.getValue("code")
                currentCondition.windDir = atts.getValue("value")
                currentCondition.windShort = atts.getValue("code")
                try {
                    // An empty code attribute falls back to a short form derived from windDir; a
                    // null code stays null.
                    if (currentCondition.windShort != null && currentCondition.windShort!!.isEmpty()) {
                        currentCondition.windShort =
                            BaseWeatherUtilities.windDirectionToShort(currentCondition.windDir)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                currentCondition.windLong = atts.getValue("name")
            }
        } else if (localName.equals("clouds", ignoreCase = true)) {
            currentCondition.sky = atts!!.getValue("name")
        } else if (localName.equals("precipitation", ignoreCase = true)) {
            // The element's value; an element with no value (mode="no") is recorded as "0".
            currentCondition.precipitationMM = atts?.getValue("value")?.takeIf { it.isNotEmpty() } ?: "0"
        } else if (localName.equals("weather", ignoreCase = true)) {
            currentCondition.description = atts!!.getValue("value")
            // A non-numeric number attribute throws NumberFormatException out of the parse.
            currentCondition.conditionId =
                OwmWeatherConditions.getConditionId(atts.getValue("number").toInt())
            currentCondition.iconURL = atts.getValue("icon")
        } else if (localName.equals("lastupdate", ignoreCase = true)) {
        }
    }
}
