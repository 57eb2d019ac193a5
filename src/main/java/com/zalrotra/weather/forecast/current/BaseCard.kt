/*
 * Holds the state and helpers shared by the forecast cards. The constructor reads the render
 * data's weather once to pick where a 12-entry hourly window starts and which daily forecast is
 * today, and subclasses read both as plain fields. Subclasses override render2, and may override
 * onResume and onPause, and the base render2 throws. The companion adds static checks and calendar
 * helpers.
 */
package com.zalrotra.weather.forecast.current

import android.view.View
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.location.Locations
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.sunmoon.DayNight
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.base.TimezoneUtilities
import com.zalrotra.weather.data.WeatherHourlyCondition
import java.util.Calendar

open class BaseCard(
    @JvmField val renderData: RenderData,
    @JvmField val view: View?,
    @JvmField val prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    @JvmField val iabUtils: IABUtils,
    appConfig: AppConfig
) {
    @JvmField
    val remoteConfig: RcHelper
    @JvmField
    val appConfig: AppConfig

    @JvmField
    val analytics: GaHelper
    /**
     * Hourly list of the first detailed condition; null whenever weatherData is null, which also
     * skips the window clamp and the day lookup below.
     */
    @JvmField
    val hourlyConditions: ArrayList<WeatherHourlyCondition>?
    @JvmField
    var hourlyStart: Int
    /**
     * Index into forecastConditions of the entry matching the local day; it stays 0 when nothing
     * matches or parsing fails.
     */
    @JvmField
    var forecastIndex: Int

    init {
        this.remoteConfig = remoteConfig
        this.analytics = analytics
        this.appConfig = appConfig
        this.hourlyStart = 0
        this.forecastIndex = 0

        val q = renderData.weatherData
        hourlyConditions = q?.getDetailedCondition(0)?.hourlyConditions
        hourlyStart = WeatherUtilities.getHourlyStartIndex(
            renderData.activity,
            prefs, q, renderData.locationIndex
        )
        if (hourlyConditions != null) {
            // Keeps twelve hourly entries inside the list: with 20 entries a start of 15 becomes
            // 8, and with only 5 entries the result -7 is raised to 0.
            if (hourlyStart + 12 > hourlyConditions.size) {
                hourlyStart = hourlyConditions.size - 12

                if (hourlyStart < 0) {
                    hourlyStart = 0
                }
            }

            // find the forecast for the current day using the local date on
            // conditions
            var todayMonth = 0
            forecastIndex = 0

            try {
                val dd = WeatherUtilities.getLocalDay(
                    renderData.activity,
                    prefs,
                    renderData.locationIndex
                )
                var k = 0
                // q is non-null here, because hourlyConditions is non-null only when q was.
                while (k < q!!.forecastConditions.size) {
                    if (q.forecastConditions[k].localDate != null) {
                        // Parses the two characters at index 4 and 5 of localDate and compares
                        // them with getLocalDay; entries with a null localDate are skipped and the
                        // first match wins.
                        todayMonth = q.forecastConditions[k].localDate
                            .substring(4, 6).toInt()
                        if (todayMonth == dd) {
                            forecastIndex = k
                            break
                        }
                    }
                    ++k
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
    }

    fun showCardHeader(cardResId: Int) {
        if (this.view != null) {
            BaseCardUtils.setCardHeader(cardResId, renderData.theme.textColor, this.view)
        }

    }

    /**
     * Throws, so every concrete card must override it before render2 is called.
     */
    open fun render2() {
        throw RuntimeException("render() not implemented")
    }

    open fun onResume() {
    }

    open fun onPause() {
    }

    /**
     * Index 0 returns the device's current calendar; any other index converts now into that saved
     * location's time zone. Any failure is printed and the device calendar is returned.
     */
    fun getLocalCalendar(lct: Int): Calendar {
        var localCalendar = Calendar.getInstance()
        try {
            if (lct != 0) {
                val location = Locations.getInstance(this.renderData.activity)[lct]
                val timezone = location.timezone
                localCalendar = DayNight.getLocalCalendar(
                    TimezoneUtilities.getTimeZone(timezone),
                    localCalendar.time
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return localCalendar
    }

    companion object {
        @JvmStatic
        fun canRender(view: View?, renderData: RenderData): Boolean {
            return view != null && renderData.weatherData != null && renderData.location != null
        }

        @JvmStatic
        fun getRoundedHour(calendar: Calendar?): Int {
            var roundedHour: Int
            try {
                // Rounds to the nearest hour within 0..23: 10:31 gives 11, 10:30 stays 10, and
                // 23:45 gives 24 and drops back to 23; a null calendar throws inside the try and
                // yields 0.
                roundedHour = calendar!![Calendar.HOUR_OF_DAY]
                if (calendar[Calendar.MINUTE] > 30) {
                    roundedHour++
                }

                if (roundedHour >= 24) {
                    roundedHour--
                }
            } catch (e: Exception) {
                roundedHour = 0
            }
            return roundedHour
        }

        @JvmStatic
        fun getNearestHour(calendar: Calendar?): Int {
            var roundedHour: Int
            try {
                // Same rounding as getRoundedHour.
                roundedHour = calendar!![Calendar.HOUR_OF_DAY]
                if (calendar[Calendar.MINUTE] > 30) {
                    roundedHour++
                }

                if (roundedHour >= 24) {
                    roundedHour--
                }
            } catch (e: Exception) {
                roundedHour = 0
            }
            return roundedHour
        }

        @JvmStatic
        fun getTruncatedMillis(calendar: Calendar?): Long {
            val millis: Long
            if (calendar != null) {
                // Changes the caller's calendar in place; with null, the current time is returned
                // with seconds untouched.
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0
                millis = calendar.getTimeInMillis()
            } else {
                val cal = Calendar.getInstance()
                millis = cal.getTimeInMillis()
            }
            return millis
        }
    }
}
