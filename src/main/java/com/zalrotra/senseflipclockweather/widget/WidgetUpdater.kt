/*
 * Builds the home-screen view of a flip-clock weather widget from user preferences, the chosen
 * skin and the stored weather of one location, then attaches tap actions and hands the result to
 * AppWidgetManager. updateSkin drives each redraw: it picks the layout from the size code, moves
 * the shared location index back to 0 when it is past the end of the list, stores it in
 * locationIndex, calls buildRemoteViews, then setClickIntents, and only then updateAppWidget.
 * buildRemoteViews reads the fields locationIndex and forceRefresh instead of taking parameters,
 * so they must be set first. The companion helpers hold no state: resource lookup by skin, bitmap
 * loading, colour choice and click intents.
 */
package com.zalrotra.senseflipclockweather.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import com.zalrotra.AppConfig
import com.zalrotra.common.Utilities
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.iab.IABUtils
import com.zalrotra.platform.OnDemandModulesManager
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.senseflipclockweather.receivers.WidgetBroadcastReceiver
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.WidgetSkin
import com.zalrotra.senseflipclockweather.utilities.ClockGraphics
import com.zalrotra.sunmoon.MoonPhaseUtilities
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.CalendarUtilities
import com.zalrotra.utilities.MiUiUtils
import com.zalrotra.utilities.PackageUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.WeatherConditions
import com.zalrotra.weather.base.TimezoneUtilities
import com.iab.omid.library.bigosg.adsession.video.keys.cakwfCzwzhr
import timber.log.Timber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import com.zalrotra.moon.domain.MoonData
import javax.inject.Inject
import javax.inject.Singleton

/**
 * There is one injected instance, so the two mutable fields below are shared by every widget drawn
 * through it.
 */
@Singleton
class WidgetUpdater @Inject constructor() {
    @Inject lateinit var prefs: Prefs
    @Inject lateinit var iabUtils: IABUtils
    @Inject lateinit var appConfig: AppConfig
    @Inject lateinit var myLocation: MyLocation
    @Inject lateinit var modulesInstaller: OnDemandModulesManager
    /**
     * Only passed on to WidgetDailyForecastUpdater.bindDailyForecast for each of the five forecast
     * cells; nothing in this class sets it.
     */
    var forceRefresh = false
    /**
     * Index into Locations for the place being drawn; updateSkin overwrites it on each call, so a
     * direct call to buildRemoteViews uses whatever value was stored last.
     */
    var locationIndex = 0

    /**
     * Fills a fresh RemoteViews section by section: clock sizes, colours and formats, date, skin
     * images, next alarm, moon, location name, temperatures, the five-day row on sizes 43 and 53,
     * and AM/PM. If the location has no current condition, the views are returned with nothing
     * set, so the widget shows the layout as inflated.
     */
    fun buildRemoteViews(context: Context, widgetLayoutId: Int, widgetSize: Int,
                         moonPhase: Int,
                         wdgSkin: WidgetSkin) : RemoteViews {

        // set the remote views
        val remoteViews = RemoteViews(context.packageName, widgetLayoutId)

        // get current conditions
        val currentCondition = WeatherUtilities.getCurrentCondition(context, prefs, locationIndex) ?: return remoteViews
        // The clock uses the location's own zone for every index other than 0; for index 0 only
        // when the device position isn't used and displayLocationTime is on. For example, index 0
        // with useMyLocation true gives false, so the device zone is used.
        val displayLocationInfoInUTC = if (locationIndex == 0) {
            if (!myLocation.useMyLocation && prefs.getBoolean("displayLocationTime", false)) {
                true
            } else {
                false
            }
        } else {
            true
        }
        // Read under the key cakwfCzwzhr.IyhAVrwpEvfIL, with false meaning 12-hour; the alarm and
        // AM/PM sections read the same key again.
        val is24HourFormat = prefs.getBoolean(cakwfCzwzhr.IyhAVrwpEvfIL, false)
        val displayTimeZero = prefs.getBoolean("zeroPadHour", true)
        val config = appConfig
        config.restoreState()
        // Font sizes are set only for skins with themeId below 31; higher themes keep the sizes
        // the layout gives them.
        if (wdgSkin.themeId < 31) {
            var timeFontExtraSize = 0f
            var amPmFontExtraSize = 0f

            // Size codes 32 and 41 have their own dimensions; any other code, 43 and 53 included,
            // uses the default ones. getDimension returns pixels, hence COMPLEX_UNIT_PX below.
            when (widgetSize) {
                32 -> {
                    timeFontExtraSize = context.resources.getDimension(R.dimen.widget_3x2_timeFontSize)
                    amPmFontExtraSize =
                        context.resources.getDimension(R.dimen.widget_3x2_amPmFontSize)
                }
                41 -> {
                    timeFontExtraSize = context.resources.getDimension(R.dimen.widget_4x1_timeFontSize)
                    amPmFontExtraSize =
                        context.resources.getDimension(R.dimen.widget_4x1_amPmFontSize)
                }
                else -> {
                    timeFontExtraSize = context.resources.getDimension(R.dimen.widget_default_timeFontSize)
                    amPmFontExtraSize =
                        context.resources.getDimension(R.dimen.widget_default_amPmFontSize)
                }
            }
            try {
                // time_font_size is a step count stored as a string; each step adds 7% of the base
                // size, truncated to whole pixels. For example, base 60 px and value 2: 60*7/100*2
                // = 8.4, truncated to 8, giving 68 px. A value that isn't an integer throws, and
                // the base sizes are kept.
                val extraFontSizePercent = prefs.getString("time_font_size", "0").toInt()
                timeFontExtraSize += (timeFontExtraSize * 7 / 100 * extraFontSizePercent).toInt().toFloat()
                amPmFontExtraSize += (amPmFontExtraSize * 7 / 100 * extraFontSizePercent).toInt().toFloat()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            remoteViews.setTextViewTextSize(R.id.hours, TypedValue.COMPLEX_UNIT_PX, timeFontExtraSize.toInt().toFloat())
            remoteViews.setTextViewTextSize(R.id.minutes, TypedValue.COMPLEX_UNIT_PX, timeFontExtraSize.toInt().toFloat())
            remoteViews.setTextViewTextSize(R.id.ampm, TypedValue.COMPLEX_UNIT_PX, amPmFontExtraSize.toInt().toFloat())
        }
        val themeAmPmColor = wdgSkin.amPmColor
        val themeTimeColor = wdgSkin.digitsColor
        var timeColor = themeTimeColor
        // A digits colour of 0 counts as unset: the AM/PM colour is used, and if that is 0 too,
        // black goes on the white back flaps, white on the black ones, cyan on any other.
        if (themeTimeColor == 0) {
            timeColor = if (themeAmPmColor == 0) {
                if (wdgSkin.backFlapsImage == "lp_back_flaps_white") {
                    Color.BLACK
                } else if (wdgSkin.backFlapsImage == "lp_back_flaps_black") {
                    Color.WHITE
                } else {
                    Color.CYAN
                }
            } else {
                themeAmPmColor
            }
        }
        val forceThemeTextColors = prefs.getBoolean("useDefaultTextColors", true)
        // With custom colours the stored timeColor is used, defaulting to the theme digits colour,
        // so the fallback worked out above applies only while theme colours are forced.
        if (!forceThemeTextColors) {
            Timber.d("[wdg] [dt] custom, %s", timeColor)
            timeColor = getColorPref(prefs, "timeColor", themeTimeColor, themeTimeColor)
        } else {
            Timber.d("[wdg] [dt] default, %s", timeColor)
        }
        remoteViews.setTextColor(R.id.hours, timeColor)
        remoteViews.setTextColor(R.id.minutes, timeColor)
        // The AM/PM view gets the plain theme digits colour here; the AM/PM section at the end
        // sets its colour again.
        remoteViews.setTextColor(R.id.ampm, themeTimeColor)
        // The views' methods are called by name, so hours, minutes and ampm must offer
        // setFormat12Hour, setFormat24Hour and setTimeZone, as TextClock does. Both formats of a
        // view get the same pattern, so the app's 12/24 setting wins over the system one;
        // zeroPadHour picks HH/hh over H/h.
        if (is24HourFormat) {
            remoteViews.setCharSequence(R.id.hours, "setFormat12Hour", if (displayTimeZero) "HH" else "H")
            remoteViews.setCharSequence(R.id.hours, "setFormat24Hour", if (!displayTimeZero) "H" else "HH")
            remoteViews.setViewVisibility(R.id.ampm, View.GONE)
        } else {
            remoteViews.setCharSequence(R.id.hours, "setFormat12Hour", if (displayTimeZero) "hh" else "h")
            remoteViews.setCharSequence(R.id.hours, "setFormat24Hour", if (displayTimeZero) "hh" else "h")
            remoteViews.setViewVisibility(R.id.ampm, View.VISIBLE)
            remoteViews.setCharSequence(R.id.ampm, "setFormat12Hour", "a")
            remoteViews.setCharSequence(R.id.ampm, "setFormat24Hour", "a")
        }
        remoteViews.setCharSequence(R.id.minutes, "setFormat12Hour", "mm")
        remoteViews.setCharSequence(R.id.minutes, "setFormat24Hour", "mm")
        val locations = Locations.getInstance(context)
        // The clock views' zone is either the location's zone passed through normalizeTimezoneGMT
        // or the device default zone id.
        val timezoneId = if (displayLocationInfoInUTC) {
            TimezoneUtilities.normalizeTimezoneGMT(locations[locationIndex].timezone)
        } else {
            TimeZone.getDefault().id
        }
        remoteViews.setString(R.id.hours, "setTimeZone", timezoneId)
        remoteViews.setString(R.id.minutes, "setTimeZone", timezoneId)
        remoteViews.setString(R.id.ampm, "setTimeZone", timezoneId)

        // timezone for date
        var calendar = Calendar.getInstance()
        // The calendar for the fixed date text follows the same zone choice as the clock.
        if (displayLocationInfoInUTC) {
            calendar = CalendarUtilities.getCalendarForTimezone(locations[locationIndex].timezone)
        }

        // date
        var dateString = prefs.getString("widget_date_format", "MMM dd")
        // A stored format one character long is replaced with the MMM dd default; any other value
        // is used as the pattern as it stands.
        if (dateString.length == 1) {
            dateString = "MMM dd"
        }
        // These texts are fixed at build time from calendar; when date info is shown, the date and
        // weekday views also get live formats and a zone below.
        remoteViews.setTextViewText(R.id.date, SimpleDateFormat(dateString).format(calendar.time))

        // weekday
        remoteViews.setTextViewText(R.id.weekDay, SimpleDateFormat("EEE").format(calendar.time))
        val prefsDate = prefs
        // When date info is hidden, both views are GONE, and their colour, formats and the week
        // number are left untouched.
        if (!prefsDate.getBoolean("displayDateInfo", true)) {
            remoteViews.setViewVisibility(R.id.date, View.GONE)
            remoteViews.setViewVisibility(R.id.weekDay, View.GONE)
        } else {
            remoteViews.setViewVisibility(R.id.date, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.weekDay, View.VISIBLE)
            val themeDateColor = wdgSkin.dateColor
            val dateColor = getColorPref(prefsDate, "dateColor", themeDateColor, themeDateColor)
            remoteViews.setTextColor(R.id.weekDay, dateColor)
            remoteViews.setCharSequence(R.id.weekDay, "setFormat12Hour", "EEE")
            remoteViews.setCharSequence(R.id.weekDay, "setFormat24Hour", "EEE")
            // The same zone test as for the clock, repeated for the date views.
            val displayDateInfoInUTC = if (locationIndex == 0) {
                if (!myLocation.useMyLocation && prefsDate.getBoolean(
                        "displayLocationTime",
                        false
                    )
                ) {
                    true
                } else {
                    false
                }
            } else {
                true
            }
            val timezoneIdDate = if (displayDateInfoInUTC) {
                TimezoneUtilities.normalizeTimezoneGMT(locations[locationIndex].timezone)
            } else {
                TimeZone.getDefault().id
            }
            remoteViews.setString(R.id.date, "setTimeZone", timezoneIdDate)
            remoteViews.setString(R.id.weekDay, "setTimeZone", timezoneIdDate)
            remoteViews.setTextColor(R.id.date, dateColor)
            var dateFormat = prefsDate.getString("widget_date_format", "MMM dd")
            if (dateFormat.length == 1) {
                dateFormat = "MMM dd"
            }
            remoteViews.setCharSequence(R.id.date, "setFormat12Hour", dateFormat)
            remoteViews.setCharSequence(R.id.date, "setFormat24Hour", dateFormat)
            // The week number comes from a calendar at the current instant in the device zone.
            // isoWeekNumber uses a French-locale calendar, whose week rules (weeks start on
            // Monday, the first week holds at least four days) match ISO 8601. Otherwise it uses
            // the weatherLanguage locale, or the device default when that is empty. It is shown
            // as, for example, (7).
            if (prefsDate.getBoolean("displayWeekNumber", false)) {
                val c: Calendar = if (prefsDate.getBoolean("isoWeekNumber", false)) {
                    Calendar.getInstance(Locale.forLanguageTag("FR"))
                } else {
                    val language = prefs.getString("weatherLanguage", "")
                    Calendar.getInstance(
                            if (language == "")
                                Locale.getDefault()
                            else
                                Locale.forLanguageTag(language))
                }
                remoteViews.setViewVisibility(R.id.weekNumber, View.VISIBLE)
                remoteViews.setTextColor(R.id.weekNumber, dateColor)
                remoteViews.setTextViewText(
                        R.id.weekNumber,
                        "(" + c[Calendar.WEEK_OF_YEAR] + ")"
                )
            } else {
                remoteViews.setViewVisibility(R.id.weekNumber, View.GONE)
            }
        }

        // load custom images
        val prefsBg = prefs
        // Slots 0 to 3 hold the skin's background, back-flaps, flaps and shadow image names, in
        // that order; both drawing paths below index by these slots.
        val images = arrayOfNulls<String>(4)
        val customPkgName = wdgSkin.packageName
        images[0] = wdgSkin.backgroundImage
        images[1] = wdgSkin.backFlapsImage
        images[2] = wdgSkin.flapsImage
        images[3] = wdgSkin.shadowImage

        // layout 4 skins use a single flaps image resource
        if (wdgSkin.layout == 4) {
            // Only the backdrop and imgFlaps are set here; the visibility switches and the other
            // image views below are skipped. Null names become empty strings before the lookup.
            try {
                remoteViews.setImageViewResource(R.id.imgBackDrop, getSkinResourceId(context, widgetSize, wdgSkin))
                remoteViews.setImageViewResource(R.id.imgFlaps,
                        PackageUtilities.getDrawableResourceId(context,
                                images[2] ?: "", customPkgName ?: "")
                )
            } catch (fe: Exception) {
                Utilities.logException(fe, context)
            }
        } else {
            // Hidden panels are INVISIBLE, not GONE, so they keep their space and the rest of the
            // layout doesn't shift.
            if (prefsBg.getBoolean("display_background_panel", true)) {
                remoteViews.setViewVisibility(R.id.imgBackDrop, View.VISIBLE)
            } else {
                remoteViews.setViewVisibility(R.id.imgBackDrop, View.INVISIBLE)
            }
            if (prefsBg.getBoolean("display_background_flaps_panel", true)) {
                remoteViews.setViewVisibility(R.id.imgFlapsBg1, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.imgFlapsBg2, View.VISIBLE)
            } else {
                remoteViews.setViewVisibility(R.id.imgFlapsBg1, View.INVISIBLE)
                remoteViews.setViewVisibility(R.id.imgFlapsBg2, View.INVISIBLE)
            }
            try {
                appConfig.restoreState()
                // Themes below 31 are drawables looked up by name in the skin's package; slot 0
                // goes through getSkinResourceId for its size-specific name. Each back-flaps,
                // flaps and shadow image is set on two views, one for each digit pair.
                if (wdgSkin.themeId < 31) {
                    Utilities.writeLogAsync(context, "[wdg] [theme] draw images from resources")
                    val resIds = IntArray(4)
                    for (q in 0..3) {
                        if (q == 0) {
                            resIds[q] = getSkinResourceId(context, widgetSize, wdgSkin)
                        } else {
                            resIds[q] = PackageUtilities.getDrawableResourceId(context, images[q] ?: "", customPkgName ?: "")
                        }
                    }
                    remoteViews.setImageViewResource(R.id.imgBackDrop, resIds[0])
                    remoteViews.setImageViewResource(R.id.imgFlapsBg1, resIds[1])
                    remoteViews.setImageViewResource(R.id.imgFlapsBg2, resIds[1])
                    remoteViews.setImageViewResource(R.id.imgFlap1, resIds[2])
                    remoteViews.setImageViewResource(R.id.imgFlap2, resIds[2])
                    remoteViews.setImageViewResource(R.id.imgShadow1, resIds[3])
                    remoteViews.setImageViewResource(R.id.imgShadow2, resIds[3])
                } else {
                    // Themes 31 and up are PNG files in the pro_widgets on-demand module. If
                    // getModulePath gives null, no image is set; a file that fails to load gives a
                    // null bitmap for its views.
                    val widgetsContentPath = modulesInstaller.getModulePath("pro_widgets")
                    Utilities.writeLogAsync(context, "[wdg] [theme] draw images, path=$widgetsContentPath")
                    widgetsContentPath?.let {
                        val bitmaps = arrayOfNulls<Bitmap>(4)
                        for (q in 0..3) {
                            bitmaps[q] = loadBitmap(it, images[q] + ".png")
                        }
                        remoteViews.setImageViewBitmap(R.id.imgBackDrop, bitmaps[0])
                        remoteViews.setImageViewBitmap(R.id.imgFlapsBg1, bitmaps[1])
                        remoteViews.setImageViewBitmap(R.id.imgFlapsBg2, bitmaps[1])
                        remoteViews.setImageViewBitmap(R.id.imgFlap1, bitmaps[2])
                        remoteViews.setImageViewBitmap(R.id.imgFlap2, bitmaps[2])
                        remoteViews.setImageViewBitmap(R.id.imgShadow1, bitmaps[3])
                        remoteViews.setImageViewBitmap(R.id.imgShadow2, bitmaps[3])
                    }
                }
            } catch (fe: Exception) {
                Utilities.logException(fe, context)
            }
        }

        // next alarm
        val prefsAlarm = prefs
        // Both alarm views start as GONE and are shown only when a non-empty alarm text is found.
        remoteViews.setViewVisibility(R.id.imgAlarm, View.GONE)
        remoteViews.setViewVisibility(R.id.nextAlarm, View.GONE)
        if (prefsAlarm.getBoolean("displayNextAlarm", false)) {
            val is24Format = prefsAlarm.getBoolean(cakwfCzwzhr.IyhAVrwpEvfIL, false)
            // With samsung_alarm_fix on, the MIUI check is cached in prefs, with -1 meaning not
            // yet checked, so MiUiUtils.isMiui runs once. MIUI devices read the text from the
            // next_alarm_clock_formatted system setting; a missing value becomes an empty string,
            // which keeps the alarm hidden.
            val nextAlarm: String? = if (prefsAlarm.getBoolean("samsung_alarm_fix", true)) {
                var isMIUI = prefsAlarm.getInt(-1, "is_miui_device")
                if (isMIUI == -1) {
                    isMIUI = if (MiUiUtils.isMiui()) 1 else 0
                    prefsAlarm.putInt(isMIUI, "is_miui_device")
                }
                Timber.d("[wdg] miui is " + (isMIUI == 1))
                if (isMIUI == 1) {
                    Settings.System.getString(context.contentResolver, "next_alarm_clock_formatted") ?: ""
                } else {
                    getNextAlarm(context, prefsAlarm, is24Format)
                }
            } else {
                getNextAlarm(context, prefsAlarm, is24Format)
            }
            if (nextAlarm != null && nextAlarm.isNotEmpty()) {
                remoteViews.setViewVisibility(R.id.nextAlarm, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.imgAlarm, View.VISIBLE)
                val themeAlarmColor = wdgSkin.alarmColor
                val nextAlarmColor: Int
                // For 4x1 widgets, a custom colour is read straight from nextAlarmColor with white
                // as its default. Other sizes go through getColorPref, with black as the custom
                // default. The same colour tints the alarm icon through setColorFilter.
                nextAlarmColor = if (widgetSize == 41) {
                    // the default text color must be white for 4x1 widgets when using default text color.
                    if (prefsAlarm.getBoolean("useDefaultTextColors", true)) {
                        Color.WHITE
                    } else {
                        prefsAlarm.getInt(Color.WHITE, "nextAlarmColor")
                    }
                } else {
                    getColorPref(prefsAlarm, "nextAlarmColor", themeAlarmColor, Color.BLACK)
                }
                remoteViews.setTextColor(R.id.nextAlarm, nextAlarmColor)
                remoteViews.setInt(R.id.imgAlarm, "setColorFilter", nextAlarmColor)
                remoteViews.setTextViewText(R.id.nextAlarm, nextAlarm)
            }
        }

        val pwm = prefs

        // moon
        remoteViews.setViewVisibility(R.id.imgMoon, View.GONE)
        // The moon icon stays GONE unless it is enabled and the location has weather data; the
        // resource depends on the phase and on the location's latitude.
        if (pwm.getBoolean("displayMoonPhaseOnWidget", false)) {
            if (locations[locationIndex].weatherData != null) {
                remoteViews.setViewVisibility(R.id.imgMoon, View.VISIBLE)
                remoteViews.setImageViewResource(
                        R.id.imgMoon,
                        MoonPhaseUtilities.getMoonPhaseResource(R.drawable.ic_moon, moonPhase,
                                locations[locationIndex].latitude))
            }
        }

        // location
        val prefsLoc = prefs
        // With extended names, abbreviateState picks the abbreviated name, falling back to the
        // full name when the abbreviation is the empty string; otherwise the short locationName is
        // used.
        val locName: String = if (prefsLoc.getBoolean("displayExtendedLocationName", false)) {
            if (prefsLoc.getBoolean("abbreviateState", true)) {
                val shortLocName = locations[locationIndex].abbrevLocationName
                if (shortLocName == "") locations[locationIndex].fullLocationName else shortLocName
            } else {
                locations[locationIndex].fullLocationName
            }
        } else {
            locations[locationIndex].locationName
        }
        if (prefsLoc.getBoolean("displayLocationInfo", true)) {
            remoteViews.setViewVisibility(R.id.location, View.VISIBLE)
            val themeLocationColor = wdgSkin.locationColor
            // A custom location colour defaults to white.
            val locationColor = getColorPref(prefsLoc, "locationColor", themeLocationColor, Color.WHITE)
            remoteViews.setTextColor(R.id.location, locationColor)
            remoteViews.setTextViewText(R.id.location, locName)
        } else {
            remoteViews.setViewVisibility(R.id.location, View.GONE)
        }

        // hi low
        val prefsHL = prefs
        // The whole temperature block is skipped when the location has no weather data, and those
        // views keep the layout's contents.
        if (locations[locationIndex].weatherData != null) {
            val weatherData = locations[locationIndex].weatherData
            val isNight = myLocation.isNightTime(locationIndex, context)
            if (prefsHL.getBoolean("display_hilo_panel", true)) {
                remoteViews.setViewVisibility(R.id.hiLowPanel, View.VISIBLE)
            } else {
                remoteViews.setViewVisibility(R.id.hiLowPanel, View.INVISIBLE)
            }
            if (prefsHL.getBoolean("displayTemperatureInfo", true)) {
                remoteViews.setViewVisibility(R.id.temp, View.VISIBLE)
            } else {
                remoteViews.setViewVisibility(R.id.temp, View.INVISIBLE)
            }
            if (prefsHL.getBoolean("displayWeatherConditionInfo", true)) {
                remoteViews.setViewVisibility(R.id.weather, View.VISIBLE)
            } else {
                remoteViews.setViewVisibility(R.id.weather, View.INVISIBLE)
            }
            // Any exception in this block is logged and stops the rest of it, the weather icon
            // included.
            try {
                val themeTempColor = wdgSkin.temperatureColor
                val themeHiColor = wdgSkin.hiColor
                val themeWeatherColor = wdgSkin.weatherConditionColor
                remoteViews.setTextColor(R.id.temp, getColorPref(prefsHL, "temperatureColor", themeTempColor, Color.WHITE))
                remoteViews.setTextColor(R.id.weather, getColorPref(prefsHL, "weatherConditionColor", themeWeatherColor, Color.WHITE))
                remoteViews.setTextColor(R.id.hi, getColorPref(prefsHL, "hiColor", themeHiColor, Color.WHITE))
                remoteViews.setTextColor(R.id.lo, getColorPref(prefsHL, "loColor", themeHiColor, Color.WHITE))
                // The texts are blanked before any value is computed, so an exception further on
                // leaves them empty.
                remoteViews.setTextViewText(R.id.temp, "")
                remoteViews.setTextViewText(R.id.weather, "")
                remoteViews.setTextViewText(R.id.hi, "")
                remoteViews.setTextViewText(R.id.lo, "")
                val weatherConditionText = WeatherConditions.getWeatherCondition(context,
                        currentCondition.conditionId, isNight)
                remoteViews.setTextViewText(R.id.weather, weatherConditionText)
                // Temperatures are stored in Celsius and converted to the unit chosen in prefs; hi
                // and lo start from the first forecast entry.
                val isCelsius = ApplicationUtilities.isCelsius(prefsHL)
                val tMaxMainPanel = WeatherUtilities.convertTemp(
                        weatherData!!.getFirstForecastCondition().tempMaxCelsius, isCelsius)
                val tMinMainPanel = WeatherUtilities.convertTemp(
                        weatherData.getFirstForecastCondition().tempMinCelsius, isCelsius)
                var tCurrent: Int
                val prefsWidget = prefsHL
                val useFeelsLikeTemp = prefsWidget.getBoolean("use_feels_like_temp", false)
                // Feels-like is read from currentCondition.feelsLikeCelsius; if it can't be parsed
                // as a number, the actual temperature is shown instead.
                tCurrent = if (useFeelsLikeTemp) {
                    try {
                        WeatherUtilities.convertTemp(
                                currentCondition.feelsLikeCelsius.toFloat(), isCelsius)
                    } catch (ex: NumberFormatException) {
                        ex.printStackTrace()
                        WeatherUtilities.convertTemp(currentCondition.tempCelsius, isCelsius)
                    }
                } else {
                    WeatherUtilities.convertTemp(currentCondition.tempCelsius, isCelsius)
                }
                // Hi and lo are widened to include the current reading, so the range shown always
                // contains it. For example, a forecast of 12 to 20 with a current 23 shows hi 23°
                // and lo 12°.
                val tMin = if (tCurrent < tMinMainPanel) tCurrent else tMinMainPanel
                val tMax = if (tCurrent > tMaxMainPanel) tCurrent else tMaxMainPanel
                remoteViews.setTextViewText(R.id.hi, "$tMax°")
                remoteViews.setTextViewText(R.id.lo, "$tMin°")
                remoteViews.setTextViewText(R.id.temp, "$tCurrent°")
                val displayTime = prefsHL
                // The update time reuses the weather condition colour and is shown in brackets.
                if (displayTime.getBoolean("displayWeatherUpdateTimeOnWidget", false)) {
                    remoteViews.setTextColor(R.id.lastUpdated, getColorPref(displayTime, "weatherConditionColor", themeWeatherColor, Color.WHITE))
                    val timeString = ApplicationUtilities.formatTime(displayTime, weatherData.lastUpdate)
                    remoteViews.setTextViewText(R.id.lastUpdated, "($timeString)")
                    remoteViews.setViewVisibility(R.id.lastUpdated, View.VISIBLE)
                } else {
                    remoteViews.setViewVisibility(R.id.lastUpdated, View.GONE)
                }
                // ClockGraphics draws the weather icon, with day or night as found by
                // myLocation.isNightTime.
                ClockGraphics.setClockImage(
                        context, appConfig, prefsHL, remoteViews, currentCondition.conditionId, R.id.imgWeather, isNight)

            } catch (ex: Exception) {
                Utilities.logException(ex, context)
            }
        }
        // Only sizes 43 and 53 have the five-day forecast row, of the location shown.
        if (widgetSize == 43 || widgetSize == 53) {

            // display the required forecast panels
            remoteViews.setViewVisibility(R.id.dailyForecastContainer, View.VISIBLE)

            // display daily forecast for appropriate days
            val dfConfig = appConfig
            val dfPrefs = prefs
            val dfForceRefresh = forceRefresh
            val weatherData = Locations.getInstance(context)[locationIndex].weatherData
            // startIndex stays 0 if the forecast list can't be read.
            var startIndex = 0

            // get the forecast start day
            if (weatherData != null) {
                try {
                    val forecastConditions = weatherData
                            .forecastConditions
                    val calendar = Calendar.getInstance()
                    val day = calendar[Calendar.DAY_OF_WEEK]
                    var i = 0
                    try {
                        // Finds the first entry whose weekday number is not before today's
                        // DAY_OF_WEEK (1 = Sunday to 7 = Saturday). If every entry is earlier, the
                        // index runs past the end, the exception is caught, and startIndex takes
                        // i, which then equals the list size.
                        while (forecastConditions[i].dayofWeekInt < day) {
                            i++
                        }
                        // The start is pulled back so that five entries remain after it, never
                        // below 0. For example, size 10 with i = 7 gives 10 - 7 = 3 < 6, so
                        // startIndex becomes 4. Size 3 gives 0.
                        startIndex = if (forecastConditions.size - i < 6) {
                            i = forecastConditions.size - 6
                            if (i < 0) {
                                0
                            } else {
                                i
                            }
                        } else {
                            i
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        startIndex = i
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The five cells take entries startIndex + 1 to startIndex + 5, so the entry at
                // startIndex itself is not shown; cell n uses img n, title n and tMax n.
                var forecastCondition = Locations.getInstance(context)[locationIndex].weatherData.getForecastCondition(startIndex + 1)
                WidgetDailyForecastUpdater.bindDailyForecast(context, dfConfig, dfPrefs,
                        remoteViews, wdgSkin, forecastCondition,
                        R.id.img1, R.id.title1,
                        R.id.tMax1,
                        dfForceRefresh)
                forecastCondition = Locations.getInstance(context)[locationIndex].weatherData.getForecastCondition(startIndex + 2)
                WidgetDailyForecastUpdater.bindDailyForecast(context, dfConfig, dfPrefs,
                        remoteViews, wdgSkin, forecastCondition,
                        R.id.img2, R.id.title2,
                        R.id.tMax2,
                        dfForceRefresh)
                forecastCondition = Locations.getInstance(context)[locationIndex].weatherData.getForecastCondition(startIndex + 3)
                WidgetDailyForecastUpdater.bindDailyForecast(context, dfConfig, dfPrefs,
                        remoteViews, wdgSkin, forecastCondition,
                        R.id.img3, R.id.title3,
                        R.id.tMax3,
                        dfForceRefresh)
                forecastCondition = Locations.getInstance(context)[locationIndex].weatherData.getForecastCondition(startIndex + 4)
                WidgetDailyForecastUpdater.bindDailyForecast(context, dfConfig, dfPrefs,
                        remoteViews, wdgSkin, forecastCondition,
                        R.id.img4, R.id.title4,
                        R.id.tMax4,
                        dfForceRefresh)
                forecastCondition = Locations.getInstance(context)[locationIndex].weatherData.getForecastCondition(startIndex + 5)
                WidgetDailyForecastUpdater.bindDailyForecast(context, dfConfig, dfPrefs,
                        remoteViews, wdgSkin, forecastCondition,
                        R.id.img5, R.id.title5,
                        R.id.tMax5,
                        dfForceRefresh)
            }
        }

        // am/pm
        if (!prefs.getBoolean(cakwfCzwzhr.IyhAVrwpEvfIL, false)) {
            // In 12-hour mode the AM/PM view is given plain AM or PM text from the calendar's
            // AM_PM field. The zone test here uses displayLocationTime or a non-zero index without
            // looking at useMyLocation; if the zone lookup fails, it is logged and the device
            // calendar is kept.
            var calendar = Calendar.getInstance()
            if (prefs.getBoolean("displayLocationTime", false) || locationIndex != 0) {
                try {
                    calendar = CalendarUtilities.getCalendarForTimezone(Locations.getInstance(context)[locationIndex].timezone)
                } catch (e: Exception) {
                    Utilities.logException(e, context)
                }
            }
            val like = calendar[Calendar.AM_PM]
            remoteViews.setViewVisibility(R.id.ampm, View.VISIBLE)
            // A custom AM/PM colour defaults to black; with theme colours on, the skin's amPmColor
            // is used.
            remoteViews.setTextColor(R.id.ampm, getColorPref(prefs, "amPmColor", themeAmPmColor, Color.BLACK))
            if (like == Calendar.PM) {
                remoteViews.setTextViewText(R.id.ampm, "PM")
            } else {
                remoteViews.setTextViewText(R.id.ampm, "AM")
            }
        } else {
            // In 24-hour mode the view is hidden again, matching the GONE set with the formats.
            remoteViews.setViewVisibility(R.id.ampm, View.GONE)
        }
        return remoteViews
    }

    /**
     * Draws one widget with [skin] in the layout of its size (sizes 43 and 53 have the 5-day row),
     * attaches its taps and hands it to the launcher.
     */
    fun updateSkin(
        context: Context,
        appWidgetManager: AppWidgetManager,
        widgetId: Int,
        widgetSize: Int,
        skin: WidgetSkin,
        moonData: MoonData?,
    ) {
        // Sizes 43 and 53 use the daily layout, which holds the forecast container and its cells;
        // every other size uses the plain one.
        val layout = if (widgetSize == 43 || widgetSize == 53) R.layout.sense_widget_daily else R.layout.sense_widget
        // the location the widgets are cycled to; as on the forecast screen, an index past the end
        // (a place removed since) is moved back to the first place
        if (WidgetHelper.instance().locationIndex >= Locations.getInstance(context).count()) WidgetHelper.instance().locationIndex = 0
        // Stored on this shared instance before the build, because buildRemoteViews reads the
        // field, not a parameter.
        locationIndex = WidgetHelper.instance().locationIndex
        // Missing moon data is passed as phase -1.
        val remoteViews = buildRemoteViews(context, layout, widgetSize, moonData?.phase ?: -1, skin)
        setClickIntents(context, remoteViews, widgetId, widgetSize)
        // The launcher replaces the widget's whole view with these RemoteViews.
        appWidgetManager.updateAppWidget(widgetId, remoteViews)
    }

    /**
     * Returns the next alarm as text, or null if none is found. With an AlarmClockInfo from
     * AlarmManager, its trigger time in epoch milliseconds is formatted in the device zone, for
     * example Mon 7:30 AM, or Mon 7:30 in 24-hour mode. Without one, it falls back to the
     * NEXT_ALARM_FORMATTED system setting.
     */
    private fun getNextAlarm(context: Context, prefs: Prefs, is24Format: Boolean): String? {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val nextAlarmClock = alarmManager.nextAlarmClock
        if (nextAlarmClock != null) {
            try {
                val date = Date()
                date.time = nextAlarmClock.triggerTime
                val samsungAlarmFix = prefs.getBoolean("samsung_alarm_fix", true)
                val alarmFormat = if (is24Format) "EEE H:mm" else "EEE h:mm a"
                // on Samsung devices with API 28 the alarm time is shifted by 5 minutes
                if (samsungAlarmFix && Build.VERSION.SDK_INT == 28 &&
                        Build.BRAND.lowercase(Locale.getDefault()) == "samsung") {
                    // The five minutes are added on a new Calendar, so date itself is unchanged;
                    // for example, 7:25 is shown as 7:30.
                    val alarmCalendar = Calendar.getInstance()
                    alarmCalendar.time = date
                    alarmCalendar.add(Calendar.MINUTE, 5)
                    return SimpleDateFormat(alarmFormat).format(alarmCalendar.time)
                }
                return SimpleDateFormat(alarmFormat).format(date)
            } catch (e: Exception) {
                // If formatting fails, the method goes on to the null return.
                e.printStackTrace()
            }
        } else {
            // get the system next alarm
            try {
                return Settings.System.getString(context.contentResolver, Settings.System.NEXT_ALARM_FORMATTED)
            } catch (t: Throwable) {
                // no alarm available
            }
        }
        return null
    }

    companion object {
        /**
         * Finds the backdrop drawable by name in the skin's package. Sizes 43 and 53 add _x3 to
         * the name, so bg becomes bg_x3; other sizes use the plain name. A null package name
         * becomes the empty string.
         */
        fun getSkinResourceId(context: Context, widgetSize: Int, wdgSkin: WidgetSkin): Int {
            val customPkgName = wdgSkin.packageName
            val backgroundImage = wdgSkin.backgroundImage
            val resBaseName: String?
            resBaseName =
                when (widgetSize) {
                    43, 53 -> {
                        backgroundImage + "_x3"
                    }
                    else -> {
                        backgroundImage
                    }
                }
            return PackageUtilities.getDrawableResourceId(context, resBaseName ?: "", customPkgName ?: "")
        }

        /**
         * BitmapFactory.decodeFile returns null for a missing or undecodable file; other
         * exceptions are printed and also give null.
         */
        fun loadBitmap(contentPath: String, imgName: String): Bitmap? {
            return try {
                BitmapFactory.decodeFile(contentPath + File.separator + imgName)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * The theme colour wins while useDefaultTextColors is on, which is its default; otherwise
         * the int stored under key is used, or defaultColor if none is stored. For example, with
         * the switch off and no locationColor stored, the location text is white.
         */
        fun getColorPref(p: Prefs, key: String, themeColor: Int, defaultColor: Int): Int {
            val forceThemeTextColors = p.getBoolean("useDefaultTextColors", true)
            return if (forceThemeTextColors) themeColor else p.getInt(defaultColor, key)
        }

        /**
         * Each of the eight views gets its own broadcast action to WidgetBroadcastReceiver, which
         * tells the receiver which part was tapped.
         */
        fun setClickIntents(context: Context, remoteViews: RemoteViews, widgetId: Int, widgetSize: Int) {
            setClickIntent(context, widgetId, widgetSize,
                    remoteViews,
                    R.id.hours,
                    "HOURS_CLICKED")
            setClickIntent(context, widgetId, widgetSize,
                    remoteViews,
                    R.id.minutes,
                    "MINUTES_CLICKED")
            setClickIntent(context, widgetId, widgetSize,
                    remoteViews,
                    R.id.weekDay,
                    "WEEKDAY_CLICKED")
            setClickIntent(context, widgetId, widgetSize,
                    remoteViews,
                    R.id.date,
                    "MONTH_CLICKED")
            setClickIntent(context, widgetId, widgetSize,
                    remoteViews,
                    R.id.location,
                    "LOCATION_CLICKED")
            setClickIntent(context, widgetId, widgetSize,
                    remoteViews,
                    R.id.locationChangeHotspot,
                    "LOCATION_CHANGE_HOTSPOT_CLICKED")
            setClickIntent(context, widgetId, widgetSize,
                    remoteViews,
                    R.id.temp,
                    "TEMPERATURE_CLICKED")
            setClickIntent(context, widgetId, widgetSize,
                    remoteViews,
                    R.id.imgWeather,
                    "WEATHER_FORECAST")
        }

        fun setClickIntent(context: Context, widgetId: Int, widgetSize: Int,
                           remoteViews: RemoteViews,
                           widgetView: Int,
                           action: String) {
            // The extras carry the widget id and size code, so the receiver knows which widget was
            // tapped.
            val hoursIntent = Intent(context, WidgetBroadcastReceiver::class.java)
            hoursIntent.action = action
            hoursIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            hoursIntent.putExtra("widget_size", widgetSize)
            // The request code is the widget id, and the action differs per view, so each view of
            // each widget gets its own PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of
            // an existing one, and FLAG_IMMUTABLE sets the explicit mutability that API 31 and
            // later require.
            val hoursPIntent = PendingIntent.getBroadcast(context, widgetId, hoursIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            remoteViews.setOnClickPendingIntent(widgetView, hoursPIntent)
        }
    }
}
