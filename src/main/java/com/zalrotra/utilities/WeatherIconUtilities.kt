/*
 * Picks the notification theme and the weather icon drawable or resource id from stored
 * preferences. Icon themes are stored as numeric strings counted from 1 and passed on as a
 * zero-based index. A theme at or above appConfig.versionCode is loaded through
 * WeatherImages.loadIconDrawable; lower ones use a resource id from getIconResourceWithOffset,
 * loaded with ContextCompat.
 */
package com.zalrotra.utilities

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.content.ContextCompat
import com.zalrotra.AppConfig
import com.iab.omid.library.vungle.publisher.messages.ZVDuC

object WeatherIconUtilities {

    fun getNotificationTheme(prefs: Prefs): Int {
        return try {
            // Below Android S the stored value is clamped from above: "5" gives 2 and "1" gives 1.
            // From S on, 2 is always returned, and a non-numeric string gives 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                val nt = prefs.getString("notificationTheme", "2").toInt()
                if (nt > 2) {
                    2
                } else {
                    nt
                }
            } else {
                2
            }
        } catch (e: NumberFormatException) {
            0
        }
    }

    fun getWeatherIconDrawableForCode(
        weatherCode: Int,
        theme: Int, context: Context?,
        appConfig: AppConfig,
        prefs: Prefs,
        isDayIcon: Boolean
    ): Drawable? {
        // Example: code 7 becomes 1, which reaches WeatherImages as index 0.
        var wc = weatherCode
        // code 7 is drawn with the icon of code 1
        if (wc == 7) {
            wc = 1
        }
        // The same threshold test as resolveWeatherIconDrawable, applied to the weather code
        // instead of the stored theme.
        return if (wc >= appConfig.versionCode) {
            WeatherImages.loadIconDrawable(
                wc - 1,
                theme,
                context,
                appConfig,
                prefs,
                isDayIcon
            )
        } else {
            // This branch needs a non-null context; null throws here.
            ContextCompat.getDrawable(
                context!!,
                WeatherImages.getIconResourceWithOffset(
                    appConfig,
                    wc - 1,
                    theme,
                    isDayIcon
                )
            )
        }
    }

    fun getWeatherIconsTheme(prefs: Prefs): Int {
        // A non-numeric stored value throws NumberFormatException here, which is not caught,
        // unlike in getNotificationTheme.
        return prefs.getString("weatherIconsTheme", "1").toInt()
    }

    fun resolveWeatherIconDrawable(
        context: Context?,
        appConfig: AppConfig,
        prefs: Prefs,
        theme: Int, isDayIcon: Boolean
    ): Drawable? {

        val iconsTheme = getWeatherIconsTheme(prefs)
        return if (iconsTheme >= appConfig.versionCode) {

            val packageName = ZVDuC.lNixBpXans
            // When "weatherIconPackageName" is missing or equals the fallback, it is filled from
            // "weatherIconsPackageName" before loadIconDrawable runs.
            if (prefs.getString("weatherIconPackageName", packageName) == packageName) {
                prefs.putString(
                    "weatherIconPackageName",
                    prefs.getString("weatherIconsPackageName", packageName)
                )
            }

            WeatherImages.loadIconDrawable(
                iconsTheme - 1,
                theme,
                context,
                appConfig,
                prefs,
                isDayIcon
            )
        } else {
            ContextCompat.getDrawable(
                context!!,
                WeatherImages.getIconResourceWithOffset(
                    appConfig,
                    iconsTheme - 1,
                    theme,
                    isDayIcon
                )
            )
        }
    }

    /**
     * Always returns a resource id, whether or not the theme reaches the versionCode threshold.
     */
    fun getWeatherIconResId(
        appConfig: AppConfig,
        prefs: Prefs,
        theme: Int, isDayIcon: Boolean
    ): Int {
        return WeatherImages.getIconResourceWithOffset(
            appConfig,
            getWeatherIconsTheme(prefs) - 1,
            theme,
            isDayIcon
        )
    }

    fun getWeatherIconDrawable(
        context: Context?,
        appConfig: AppConfig,
        prefs: Prefs,
        theme: Int, isDayIcon: Boolean
    ): Drawable? {

        return resolveWeatherIconDrawable(context, appConfig, prefs, theme, isDayIcon)
    }

    /** The same icon as [getWeatherIconDrawable]. */
    fun getChartIcon(context: Context?, appConfig: AppConfig, prefs: Prefs, theme: Int, isDayIcon: Boolean): Drawable? =
        getWeatherIconDrawable(context, appConfig, prefs, theme, isDayIcon)

    /**
     * Uses the same test as resolveWeatherIconDrawable to decide between loadIconDrawable and
     * resource ids.
     */
    fun isPremiumIconsTheme(appConfig: AppConfig, prefs: Prefs): Boolean {
        val iconsTheme = prefs.getString("weatherIconsTheme", "1").toInt()
        return iconsTheme >= appConfig.versionCode
    }

    /**
     * Choosing a theme also resets the stored package name and the premium flag.
     */
    fun setWeatherIconsTheme(prefs: Prefs, theme: Int) {
        prefs.putString("weatherIconsTheme", theme.toString())
        prefs.putString("weatherIconPackageName", "")
        prefs.putBoolean("weatherIconsIsPremium", false)
    }
}
