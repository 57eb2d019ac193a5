/*
 * Stateless helpers that read display and notification settings from Prefs, remote config values
 * from RcHelper, resource arrays and the package manager. Every preference getter supplies its own
 * default, so a missing key never fails. The unit getters lowercase the stored string before
 * returning it, and AppSettings uses them when it loads its fields.
 */
package com.zalrotra.utilities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.zalrotra.airquality.domain.strings.StringConstants
import com.zalrotra.config.RcHelper
import com.zalrotra.weather.base.WeatherUnits
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object ApplicationUtilities {

    /**
     * True only when the remote value is exactly 1 and the user has enabled
     * display_detailed_location; either one alone is not enough.
     */
    fun isDetailedLocationEnabled(rcHelper: RcHelper, prefs: Prefs): Boolean {
        return rcHelper.getInt(
            "app_use_detailed_location") == 1
                && prefs.getBoolean("display_detailed_location", false)
    }

    fun is24HourTime(prefs: Prefs): Boolean {
        return prefs.getBoolean("display24HourTime", false)
    }

    fun getDailyForecastDateFormat(prefs: Prefs): String {
        return prefs.getString("dailyForecastDateFormat", "M/d")
    }

    /**
     * Picks one of four patterns from display24HourTime and zeroPadHour, which defaults to true.
     * For 9:05 in the morning, 24-hour with padding gives "09:05", 24-hour without padding gives
     * "9:05", and 12-hour without padding gives "9:05" followed by the locale's AM marker.
     */
    fun formatTime(prefs: Prefs, c: Calendar): String {
        val display24HourTime = prefs.getBoolean("display24HourTime", false)
        val zeroPadHour = prefs.getBoolean("zeroPadHour", true)

        var template: String
        if (display24HourTime) {
            template = if (zeroPadHour) "HH:mm" else "H:mm"
        } else {
            template = if (zeroPadHour) StringConstants.timeFormatPattern else "h:mm a"
        }

        val sdf = SimpleDateFormat(template)
        val time = sdf.format(c.time)
        return time
    }

    fun getPrecipitationUnit(prefs: Prefs): String {
        return prefs.getString("precipitationUnit", "in").lowercase(
            Locale.getDefault()
        )
    }

    fun getPressureUnit(prefs: Prefs): String {
        return prefs.getString("pressureUnit", "atm").lowercase(
            Locale.getDefault()
        )
    }

    /**
     * Returns four ints parsed from the comma-separated remote value for the target, with the
     * fourth defaulting to 200. "3,1,5" gives [3,1,5,200] and "3,1,5,150" gives [3,1,5,150]. An
     * empty value, fewer than three fields or a non-number throws inside the try and resets all
     * four to [0,0,0,200], discarding anything already parsed.
     */
    fun getAdNadInfo(target: String, rcHelper: RcHelper): IntArray {
        val result = intArrayOf(0, 0, 0, 200)
        val ret = rcHelper.remoteConfig.getString("ad_nad_info_" + target)
        val adIds =
            ret.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        try {
            result[0] = adIds[0].toInt()
            result[1] = adIds[1].toInt()
            result[2] = adIds[2].toInt()
            result[3] = 200
            if (adIds.size > 3) {
                result[3] = adIds[3].toInt()
            }
        } catch (e: RuntimeException) {
            result[0] = 0
            result[1] = 0
            result[2] = 0
            result[3] = 200
        }
        return result
    }

    fun getVisibilityUnit(prefs: Prefs): String {
        return prefs.getString("visibilityUnit", "mi").lowercase(
            Locale.getDefault()
        )
    }

    /**
     * Matches the server value against weather_provider_values and returns the name at the same
     * index in weatherServerNames, so the two arrays must stay in the same order. An unknown value
     * yields the first name.
     */
    fun getWeatherServerName(activity: FragmentActivity, weatherServer: String): String {
        val providerValues =
            activity.resources.getStringArray(R.array.weather_provider_values)
        val providerDisplay1 =
            activity.resources.getStringArray(R.array.weatherServerNames)
        for (i in providerValues.indices) {
            if (providerValues[i] == weatherServer) {
                return providerDisplay1[i]
            }
        }
        return providerDisplay1[0]
    }

    fun getWindSpeedUnit(prefs: Prefs): String {
        return prefs.getString("windSpeedUnit", "mph").lowercase(
            Locale.getDefault()
        )
    }

    /**
     * An empty weatherLanguage preference means the system locale's language is used, taken from
     * the first configured locale on Android 7 (N) and later.
     */
    fun isRussianLocale(prefs: Prefs): Boolean {
        var lang = prefs.getString("weatherLanguage", "")
        if (lang == "") {
            val locale: Locale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Resources.getSystem().configuration.locales[0]
                } else {
                    @Suppress("deprecation")
                    Resources.getSystem().configuration.locale
                }
            lang = locale.language
        }
        return lang.equals("RU", ignoreCase = true)
    }

    fun isLowHighNotificationsEnabled(context: Context, prefs: Prefs): Boolean {
        return prefs.getBoolean(
            "lowHighTemperatureNotifications",
            context.resources.getBoolean(R.bool.default_low_high_temperature_notifications)
        )
    }

    fun isStrongWindNotificationsEnabled(context: Context, prefs: Prefs): Boolean {
        return prefs.getBoolean(
            "strongWindNotifications",
            context.resources.getBoolean(R.bool.default_strong_wind_notifications)
        )
    }

    @JvmStatic
    fun isPackageInstalled(
        context: Context,
        packageName: String,
        iCategory: String?
    ): Boolean {
        // Queries activities that handle the custom provider action in the given category and
        // reports whether any of them belongs to packageName.
        val pIntent = Intent()
        pIntent.action = "com.zalrotra.custom.provider"
        pIntent.addCategory(iCategory)
        val infos =
            context.packageManager.queryIntentActivities(pIntent, PackageManager.GET_RESOLVED_FILTER)
        for (info in infos) {
            if (info.activityInfo.packageName == packageName) {
                return true
            }
        }
        return false
    }

    fun getTimeFormat(prefs: Prefs): String {
        val display24HourTime = prefs.getBoolean("display24HourTime", false)
        // Unlike formatTime, this ignores zeroPadHour.
        return if (display24HourTime) "HH:mm" else "h:mm a"
    }

    fun isCelsius(prefs: Prefs): Boolean {
        // Any exception while reading defaults to Fahrenheit (false).
        return try {
            !prefs.getString("temperatureUnit", "f").equals(
                "f", ignoreCase = true
            )
        } catch (e: Exception) {
            false
        }
    }

    fun isPressureUnitCompatible(
        weatherServer: Int,
        prefs: Prefs,
        pressureUnit: WeatherUnits.PressureUnit
    ): Boolean {
        // True only for server value 7 with a Russian language setting and a pressure unit of mmhg
        // or inhg; any other combination gives false.
        return (weatherServer == 7
                && isRussianLocale(prefs)
                && (pressureUnit == WeatherUnits.PressureUnit.mmhg
                || pressureUnit == WeatherUnits.PressureUnit.inhg))
    }

    /**
     * Checks the static backgrounds category first and queries the animated one only if that check
     * fails.
     */
    fun hasBackground(context: Context, pack: String): Boolean {
        var isInstalled = isPackageInstalled(
            context, pack, "weather.backgrounds"
        )
        if (!isInstalled) {
            isInstalled = isPackageInstalled(
                context, pack, "weather.backgrounds.animated"
            )
        }
        return isInstalled
    }
}
