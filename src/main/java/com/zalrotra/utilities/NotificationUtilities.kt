/*
 * Builds and posts the app's status-bar notifications: an ongoing weather notification for the
 * first saved location, a download notification, and removal of the ongoing one.
 * showWeatherNotification reads the current condition and preferences, works out the expandable
 * flag and a value derived from temperature, and hands off to showOngoingNotification. That method
 * creates the channel and the tap intent, and picks a RemoteViews layout by icon theme. The
 * private bind helpers fill those RemoteViews with icons rendered to bitmaps and with formatted
 * texts, for the current conditions and for four hourly or daily forecast cells. The ongoing
 * notification is posted and cancelled under id 1 and downloads under id 2152, so repeated posts
 * replace the earlier notification rather than stacking.
 */
package com.zalrotra.utilities

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.zalrotra.AppConfig
import com.zalrotra.common.Utilities
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.receivers.NotificationReceiver
import com.zalrotra.sunmoon.DayNight
import com.zalrotra.weather.WeatherConditions
import com.zalrotra.weather.base.FormatUtilities
import com.zalrotra.weather.data.WeatherCurrentConditionV2
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weatherinterface.launcher.LauncherActivity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Holds no fields; every method receives its Context and preferences as arguments.
 */
object NotificationUtilities {
    /**
     * Returns true if we have permission to post notifications.
     * Always true on API < 33. On API 33+ requires Manifest.permission.POST_NOTIFICATIONS.
     */
    fun hasNotificationPermission(context: Context?): Boolean {
        // The runtime POST_NOTIFICATIONS grant exists only from API 33, so older releases fall
        // through to true; on 33 and above the context is asserted non-null before the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) return false
        }
        return true
    }

    /**
     * Posts or replaces the ongoing notification (id 1) for the location at index 0 of Locations.
     * It returns without posting when permission is missing, when that location has no weather
     * data, or when the builder cannot be created. The color argument is passed to setSmallIcon,
     * so it must be a drawable resource id. iconTheme picks the layouts: 0 and 1 select their own
     * small and big layouts, and any other value selects the default ones.
     */
    fun showOngoingNotification(
        context: Context,
        config: AppConfig,
        myLocation: MyLocation,
        prefs: Prefs,
        enableExpandableNotification: Boolean,
        isMetric: Boolean,
        iconTheme: Int,
        color: Int,
        notificationIntent: Intent
    ) {
        // skip silently if notifications are not permitted on Android 13+
        if (!hasNotificationPermission(context)) return

        // get location
        val location = Locations.getInstance(context)[0]

        // get weather data & conditions
        val weatherData = location.weatherData ?: return
        // Condition and night flag are both read for index 0, matching the location taken above; a
        // null condition is allowed here and makes bindCurrentConditions and the small-view branch
        // skip their work.
        val currentCondition = WeatherUtilities.getCurrentCondition(context, prefs, 0)
        val isNight = MyLocation.isNight(0, context)

        // This one theme value is used for every icon drawn into the custom views below.
        val ongoingTheme = WeatherIconUtilities.getWeatherIconsTheme(prefs)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so this
            // runs on every update without duplicating it; an existing channel keeps its
            // importance.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channelId = "nc_ongoing"
            val notificationChannel =
                NotificationChannel(channelId, context.getString(R.string.settings), importance)
            notificationChannel.setShowBadge(false)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Pending intent
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Assigning flags on the line above discards any flags the caller set, so clear-top,
        // single-top and clear-task are the full set when the pending intent is made.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The launched activity can read this extra as 1 when it is started from this
        // notification.
        notificationIntent.putExtra("launch_from_notification", 1)

        // Request code 1 with FLAG_UPDATE_CURRENT means every call reuses the same PendingIntent
        // and overwrites its extras with the latest intent's; FLAG_IMMUTABLE stops the sender from
        // filling in further data.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                1,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        val builder: NotificationCompat.Builder
        // Any failure while creating the builder ends the method before anything is posted.
        try {
            val channelId = "nc_ongoing"
            builder = NotificationCompat.Builder(
                context,
                channelId
            )
                .setSmallIcon(color)
                .setContentTitle(location.locationName)
                .setAutoCancel(false)
                .setSound(null)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // show on lock screen
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // custom view
        val notificationView: RemoteViews
        notificationView = when (iconTheme) {
            0 -> {
                RemoteViews(context.packageName, R.layout.notification_customview_small_temp_bold)
            }
            1 -> {
                RemoteViews(context.packageName, R.layout.notification_customview_small_temp)
            }
            else -> {
                RemoteViews(context.packageName, R.layout.notification_customview)
            }
        }

        // The collapsed view is filled first; the big view is bound separately below because
        // values set on one RemoteViews do not carry over to another.
        bindCurrentConditions(
            ongoingTheme, notificationView, context, config, prefs, weatherData, currentCondition,
            location, isMetric, isNight
        )

        builder.setContent(notificationView)

        // big view
        if (enableExpandableNotification) {
            // Shadows the collapsed view; from here to the end of this branch, notificationView
            // means the expanded layout.
            val notificationView: RemoteViews =
                when (iconTheme) {
                    0 -> {
                        RemoteViews(context.packageName, R.layout.notification_big_droidy_customview)
                    }
                    1 -> {
                        RemoteViews(context.packageName, R.layout.notification_big_moon_customview)
                    }
                    else -> {
                        RemoteViews(context.packageName, R.layout.notification_big_white_customview)
                    }
                }

            // Both broadcasts use request code 0, but their actions differ, and PendingIntent
            // matching compares actions, so they stay two separate intents and neither overwrites
            // the other.
            val actionIntent = Intent(context, NotificationReceiver::class.java)
            actionIntent.action = "enkey_forecast_toggle"
            val forecastToggle =
                PendingIntent.getBroadcast(
                    context, 0, actionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            notificationView.setOnClickPendingIntent(R.id.positionPanel, forecastToggle)

            val settingsIntent = Intent(context, NotificationReceiver::class.java)
            settingsIntent.action = "enkey_settings"
            val settingsIntentToggle =
                PendingIntent.getBroadcast(
                    context, 0, settingsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            notificationView.setOnClickPendingIntent(R.id.action_settings, settingsIntentToggle)

            bindCurrentConditions(
                ongoingTheme, notificationView, context, config, prefs, weatherData, currentCondition,
                location, isMetric, isNight
            )

            // hourly/daily forecast
            try {
                // hourly forecast
                if (prefs.getBoolean("expnot_hourlyforecast", false)) {
                    // get hourly data
                    var hourlyIndex = WeatherUtilities.getCurrentHourIndex(context, prefs, weatherData, 0)
                    // If the current hour index runs past the hourly list, the cells start four
                    // entries before its end so they show the last hours; for example, with 48
                    // entries and an index of 50, the cells read entries 44 to 47.
                    if (hourlyIndex >= weatherData.getDetailedCondition(0).hourlyConditions.size) {
                        hourlyIndex =
                            weatherData.getDetailedCondition(0).hourlyConditions.size - 4
                    }
                    val is24HourFormat =
                        ApplicationUtilities.is24HourTime(prefs)
                    // Sunrise and sunset are rounded to the nearest hour, with minutes above 30
                    // rounding up and exactly 30 rounding down, then capped at 23: a sunset at
                    // 23:45 becomes 24 and is capped to 23, while a sunrise at 6:30 stays 6.
                    var sunriseHour =
                        weatherData.currentCondition.sunrise[Calendar.HOUR_OF_DAY]
                    if (weatherData.currentCondition.sunrise[Calendar.MINUTE] > 30) {
                        sunriseHour += 1
                    }
                    sunriseHour = if (sunriseHour < 24) sunriseHour else 23
                    var sunsetHour =
                        weatherData.currentCondition.sunset[Calendar.HOUR_OF_DAY]
                    if (weatherData.currentCondition.sunset[Calendar.MINUTE] > 30) {
                        sunsetHour += 1
                    }
                    sunsetHour = if (sunsetHour < 24) sunsetHour else 23
                    if (weatherData.getDetailedCondition(0) != null && weatherData.getDetailedCondition(
                            0
                        ).getHourlyCondition(hourlyIndex) != null
                    ) {
                        // Four consecutive hours starting at hourlyIndex fill cells 1 to 4, each
                        // icon picked by day or night against the rounded sunrise and sunset
                        // hours.
                        bindHourlyRow(
                            context, config, prefs,
                            notificationView,
                            ongoingTheme,
                            R.id.hourlyImage1,
                            R.id.hourlyTime1,
                            R.id.hourlyTemp1,
                            weatherData.getDetailedCondition(0)
                                .getHourlyCondition(hourlyIndex).localTime,
                            sunriseHour,
                            sunsetHour,
                            weatherData.getDetailedCondition(0)
                                .getHourlyCondition(hourlyIndex).tempCelsius,
                            weatherData.getDetailedCondition(0)
                                .getHourlyCondition(hourlyIndex).conditionId,
                            is24HourFormat,
                            isMetric
                        )
                        bindHourlyRow(
                            context, config, prefs,
                            notificationView,
                            ongoingTheme,
                            R.id.hourlyImage2,
                            R.id.hourlyTime2,
                            R.id.hourlyTemp2,
                            weatherData.getDetailedCondition(0)
                                .getHourlyCondition(hourlyIndex + 1).localTime,
                            sunriseHour,
                            sunsetHour,
                            weatherData.getDetailedCondition(0)
                                .getHourlyCondition(hourlyIndex + 1).tempCelsius,
                            weatherData.getDetailedCondition(0)
                                .getHourlyCondition(hourlyIndex + 1).conditionId,
                            is24HourFormat,
                            isMetric
                        )
                        bindHourlyRow(
                            context, config, prefs,
                            notificationView,
                            ongoingTheme,
                            R.id.hourlyImage3,
                            R.id.hourlyTime3,
                            R.id.hourlyTemp3,
                            weatherData.getDetailedCondition(0)
                                .getHourlyCondition(hourlyIndex + 2).localTime,
                            sunriseHour,
                            sunsetHour,
                            weatherData.getDetailedCondition(0)
                                .getHourlyCondition(hourlyIndex + 2).tempCelsius,
                            weatherData.getDetailedCondition(0)
                                .getHourlyCondition(hourlyIndex + 2).conditionId,
                            is24HourFormat,
                            isMetric
                        )
                        bindHourlyRow(
                            context, config, prefs,
                            notificationView,
                            ongoingTheme,
                            R.id.hourlyImage4,
                            R.id.hourlyTime4,
                            R.id.hourlyTemp4,
                            weatherData.getDetailedCondition(0)
                                .getHourlyCondition(hourlyIndex + 3).localTime,
                            sunriseHour,
                            sunsetHour,
                            weatherData.getDetailedCondition(0)
                                .getHourlyCondition(hourlyIndex + 3).tempCelsius,
                            weatherData.getDetailedCondition(0)
                                .getHourlyCondition(hourlyIndex + 3).conditionId,
                            is24HourFormat,
                            isMetric
                        )
                    }
                } else {
                    // get daily data
                    if (weatherData.getForecastCondition(0) != null) {
                        // When hourly mode is off, forecast days 0 to 3 fill the same four cells
                        // with the day name and max/min temperatures.
                        bindForecastRow(
                            context, config, prefs,
                            notificationView,
                            ongoingTheme,
                            R.id.hourlyImage1,
                            R.id.hourlyTime1,
                            R.id.hourlyTemp1,
                            weatherData.getForecastCondition(0).dayofWeekInt,
                            weatherData.getForecastCondition(0).tempMaxCelsius,
                            weatherData.getForecastCondition(0).tempMinCelsius,
                            weatherData.getForecastCondition(0).conditionId,
                            isMetric
                        )
                        bindForecastRow(
                            context, config, prefs,
                            notificationView,
                            ongoingTheme,
                            R.id.hourlyImage2,
                            R.id.hourlyTime2,
                            R.id.hourlyTemp2,
                            weatherData.getForecastCondition(1).dayofWeekInt,
                            weatherData.getForecastCondition(1).tempMaxCelsius,
                            weatherData.getForecastCondition(1).tempMinCelsius,
                            weatherData.getForecastCondition(1).conditionId,
                            isMetric
                        )
                        bindForecastRow(
                            context, config, prefs,
                            notificationView,
                            ongoingTheme,
                            R.id.hourlyImage3,
                            R.id.hourlyTime3,
                            R.id.hourlyTemp3,
                            weatherData.getForecastCondition(2).dayofWeekInt,
                            weatherData.getForecastCondition(2).tempMaxCelsius,
                            weatherData.getForecastCondition(2).tempMinCelsius,
                            weatherData.getForecastCondition(2).conditionId,
                            isMetric
                        )
                        bindForecastRow(
                            context, config, prefs,
                            notificationView,
                            ongoingTheme,
                            R.id.hourlyImage4,
                            R.id.hourlyTime4,
                            R.id.hourlyTemp4,
                            weatherData.getForecastCondition(3).dayofWeekInt,
                            weatherData.getForecastCondition(3).tempMaxCelsius,
                            weatherData.getForecastCondition(3).tempMinCelsius,
                            weatherData.getForecastCondition(3).conditionId,
                            isMetric
                        )
                    }
                }
            } catch (e: Exception) {
                // Any failure while filling forecast cells is printed and swallowed; the big view
                // is still attached with whatever cells were set before it.
                e.printStackTrace()
            }
            builder.setCustomBigContentView(notificationView)
        } else {
            // small view
            if (currentCondition != null) {
                val weatherTheme = WeatherIconUtilities.getWeatherIconsTheme(prefs)
                val resource =
                    WeatherImages.getIconResourceWithOffset(
                        config, weatherTheme - 1,
                        currentCondition.conditionId, isNight
                    )
                val temp: String
                // feelsLikeCelsius is passed to formatTemperatureText, while tempCelsius goes
                // through formatTemperature; bindCurrentConditions makes the same choice.
                if (prefs.getBoolean("use_feels_like_temp", false)) {
                    temp =
                        WeatherUtilities.formatTemperatureText(
                            currentCondition.feelsLikeCelsius,
                            isMetric
                        )
                } else {
                    temp =
                        WeatherUtilities.formatTemperature(
                            currentCondition.tempCelsius, isMetric, false
                        )
                }
                val description = currentCondition.description
                builder.setContentTitle("$temp $description")
                builder.setContentText(location.locationName)
                val bitmap = BitmapFactory.decodeResource(context.resources, resource)
                builder.setLargeIcon(bitmap)
            }
        }

        val humanModuleNotification = builder.build()
        // FLAG_ONLY_ALERT_ONCE stops repeated posts under id 1 from sounding or alerting again
        // while the notification is already showing.
        humanModuleNotification.flags = humanModuleNotification.flags or Notification.FLAG_ONLY_ALERT_ONCE
        try {
            // notify is wrapped so that a failure from the notification service is printed rather
            // than thrown to the caller.
            notificationManager.notify(1, humanModuleNotification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Entry point for the ongoing weather notification. It returns at once when location 0 has no
     * current condition. Otherwise it passes a LauncherActivity intent for location 0 with
     * forecast_type 1, together with a value derived from temperature, to showOngoingNotification.
     */
    fun showWeatherNotification(
        context: Context, appConfig: AppConfig, myLocation: MyLocation, prefs: Prefs, isMetric: Boolean
    ) {
        val currentCondition =
            WeatherUtilities.getCurrentCondition(context, prefs, 0) ?: return

        // the intent to be launched when the user clicks on the notification
        val notificationIntent = Intent(context, LauncherActivity::class.java)
        notificationIntent.putExtra("location_index", 0)
        notificationIntent.putExtra("forecast_type", 1)

        // enable expandable notification?
        var enableExpandableNotification = appConfig.isDebugBuild()
        // The expanded layout is used only when isDebugBuild is true and the
        // expandableNotification preference, true by default, is also set; in every other case the
        // plain view is used.
        if (enableExpandableNotification) {
            enableExpandableNotification =
                prefs.getBoolean("expandableNotification", true)
        }

        // icon color
        val selectedTemp: Float
        // feelsLikeCelsius is text; if it does not parse as a number, for example "n/a", the
        // actual tempCelsius is used instead.
        selectedTemp = if (prefs.getBoolean("use_feels_like_temp", false)) {
            try {
                currentCondition.feelsLikeCelsius.toFloat()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                currentCondition.tempCelsius
            }
        } else {
            currentCondition.tempCelsius
        }

        // The selected temperature is converted to the user's unit, then mapped by
        // getColorForIndex to the value that becomes the small icon.
        showOngoingNotification(
            context,
            appConfig,
            myLocation,
            prefs,
            enableExpandableNotification,
            isMetric,
            WeatherIconUtilities.getNotificationTheme(prefs),
            appConfig.getColorForIndex(
                WeatherUtilities.convertTemp(
                    selectedTemp,
                    ApplicationUtilities.isCelsius(prefs)
                )
            ),
            notificationIntent
        )
    }

    /**
     * Fills one daily cell: the upper-cased day name in textViewId, "max/min" in textViewId2, and
     * a day icon, since the night flag passed here is always false. Icon errors are caught, so the
     * texts remain set.
     */
    private fun bindForecastRow(
        context: Context,
        config: AppConfig,
        prefs: Prefs,
        notificationView: RemoteViews,
        notificationTheme: Int,
        imageViewId: Int,
        textViewId: Int,
        textViewId2: Int,
        dayOfWeek: Int,
        maxTemp: Float,
        minTemp: Float,
        conditionId: Int,
        isMetric: Boolean
    ) {
        val day = WeatherUtilities.getDayOfWeekName(dayOfWeek, context)
        notificationView.setTextViewText(textViewId, day.uppercase(Locale.getDefault()))
        notificationView.setTextViewText(
            textViewId2,
            WeatherUtilities.formatTemperature(maxTemp, isMetric, false) + "/" + WeatherUtilities.formatTemperature(
                minTemp, isMetric, false
            )
        )
        try {
            val drawable: Drawable? =
                WeatherIconUtilities.getWeatherIconDrawableForCode(
                    notificationTheme,
                    conditionId,
                    context,
                    config,
                    prefs,
                    false
                )
            // getWeatherIconDrawableForCode must yield a BitmapDrawable; a null or any other
            // drawable type throws here and is caught below, leaving the cell without an image.
            val bitmapOrg = (drawable as BitmapDrawable?)!!.bitmap
            // The mutable ARGB_4444 copy uses two bytes per pixel instead of four, and it is this
            // copy that is sent into the RemoteViews.
            val bitmap = bitmapOrg.copy(Bitmap.Config.ARGB_4444, true)
            notificationView.setImageViewBitmap(imageViewId, bitmap)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills one hourly cell: the hour formatted per the 12/24-hour setting, the temperature text,
     * and an icon whose night variant is chosen by DayNight.isNight from the hour and the rounded
     * sunrise and sunset hours.
     */
    private fun bindHourlyRow(
        context: Context,
        config: AppConfig,
        prefs: Prefs,
        notificationView: RemoteViews,
        notificationTheme: Int,
        imageViewId: Int, textViewId: Int, textViewId2: Int,
        timeOfDay: Int, sunriseHour: Int, sunsetHour: Int,
        localTempCelsius: String, conditionId: Int,
        is24HourFormat: Boolean, isMetric: Boolean
    ) {
        val nightTime = DayNight.isNight(
            timeOfDay,
            sunriseHour,
            sunsetHour
        )
        val day = FormatUtilities.formatHour(
            timeOfDay,
            is24HourFormat
        )
        notificationView.setTextViewText(textViewId, day)
        notificationView.setTextViewText(
            textViewId2,
            WeatherUtilities.formatTemperatureText(localTempCelsius, isMetric)
        )
        try {
            val drawable: Drawable? =
                WeatherIconUtilities.getWeatherIconDrawableForCode(
                    notificationTheme,
                    conditionId,
                    context,
                    config,
                    prefs,
                    nightTime
                )
            // Uses the same BitmapDrawable requirement and ARGB_4444 copy as bindForecastRow;
            // failures leave the image unset while the texts stay.
            val bitmapOrg = (drawable as BitmapDrawable?)!!.bitmap
            val bitmap = bitmapOrg.copy(Bitmap.Config.ARGB_4444, true)
            notificationView.setImageViewBitmap(imageViewId, bitmap)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the ongoing weather notification, which is posted under id 1; the log write happens
     * first, and any exception is only printed.
     */
    fun cancelNotification(context: FragmentActivity) {
        try {
            Utilities.writeLogAsync(context, "[not] removing notification")
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts or replaces the download notification under the fixed id 2152 and returns its builder,
     * or null when context is null; later changes to that builder appear only after another notify
     * with the same id.
     */
    fun showDownloadNotification(
        context: Context?, title: String?, msg: String,
        cancelIntent: PendingIntent?, isPersistent: Boolean
    ): NotificationCompat.Builder? {
        if (context == null) return null

        // 1. Manager
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // 2. Channel
        val channelName =
            context.getString(R.string.downloads_notification_channel)
        // Unlike the ongoing channel, this one is created only when getNotificationChannel finds
        // none, so an existing channel, including any user changes to it, is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = notificationManager.getNotificationChannel("nc_downloads")
            if (channel == null) {
                val importance = NotificationManager.IMPORTANCE_LOW
                val notificationChannel =
                    NotificationChannel("nc_downloads", channelName, importance)
                notificationChannel.setShowBadge(false)
                notificationChannel.setSound(null, null)
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }

        // 3. Builder
        val builder = NotificationCompat.Builder(
            context,
            "nc_downloads"
        )
            .setSmallIcon(R.drawable.arrow_down_bold_circle)
            .setContentTitle(title)
            .setContentText(msg)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(isPersistent)

        // 4. Optional action
        if (cancelIntent != null) {
            // The same cancelIntent serves as the cancel button and as the tap action, so tapping
            // the body fires the same intent as the button; without it, the notification has
            // neither.
            builder.addAction(
                R.drawable.ic_action_cancel,
                context.getString(R.string.cancel),
                cancelIntent
            )
        }

        // Optional: content intent
        if (cancelIntent != null) {
            builder.setContentIntent(cancelIntent)
        }

        // 5. Show
        notificationManager.notify(2152, builder.build())
        return builder
    }

    /**
     * Fills the current-conditions ids of either layout: icon, temperature, max/min, location,
     * description and last update time. A null condition or a conditionId of 0 returns before any
     * view is touched.
     */
    private fun bindCurrentConditions(
        notificationTheme: Int, notificationView: RemoteViews,
        context: Context, config: AppConfig,
        prefs: Prefs, weatherData: WeatherDataV2,
        currentCondition: WeatherCurrentConditionV2?,
        location: MyManualLocation, isMetric: Boolean, nightTime: Boolean
    ) {
        if (currentCondition == null) return
        // One try covers every step, so a failure in the icon step skips all the text below it;
        // only the description lookup has its own catch, and that catch is limited to
        // Resources.NotFoundException.
        try {
            if (currentCondition.conditionId == 0) return
            val drawable: Drawable? =
                WeatherIconUtilities.getWeatherIconDrawableForCode(
                    notificationTheme,
                    currentCondition.conditionId,
                    context,
                    config,
                    prefs,
                    nightTime
                )
            val bitmapOrg = (drawable as BitmapDrawable?)!!.bitmap
            val bitmap = bitmapOrg.copy(Bitmap.Config.ARGB_4444, true)
            notificationView.setImageViewBitmap(R.id.mainIcon, bitmap)
            val temp: String
            temp = if (prefs.getBoolean("use_feels_like_temp", false)) {
                WeatherUtilities.formatTemperatureText(
                    currentCondition.feelsLikeCelsius,
                    isMetric
                )
            } else {
                WeatherUtilities.formatTemperature(
                    currentCondition.tempCelsius, isMetric, false
                )
            }
            notificationView.setTextViewText(R.id.mainTemp, temp)
            // Max and min come from the first forecast day, not from the current condition.
            notificationView.setTextViewText(
                R.id.maxTemp, WeatherUtilities.formatTemperature(
                    weatherData.getFirstForecastCondition().tempMaxCelsius, isMetric, false
                )
            )
            notificationView.setTextViewText(
                R.id.minTemp, WeatherUtilities.formatTemperature(
                    weatherData.getFirstForecastCondition().tempMinCelsius, isMetric, false
                )
            )
            notificationView.setTextViewText(R.id.locationName, location.locationName)

            // condition string
            try {
                notificationView.setTextViewText(
                    R.id.weatherDescription, WeatherConditions.getConditionDescription(
                        context, currentCondition.conditionId,
                        nightTime
                    )
                )
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }

            // last updated
            val sdf: SimpleDateFormat?
            sdf = if (ApplicationUtilities.is24HourTime(prefs)) {
                // This SimpleDateFormat uses the default locale, so the AM/PM marker of the
                // 12-hour pattern follows the device language.
                SimpleDateFormat("HH:mm")
            } else {
                SimpleDateFormat("h:mm a")
            }
            notificationView.setTextViewText(R.id.lastUpdate, sdf.format(weatherData.lastUpdate.time))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
