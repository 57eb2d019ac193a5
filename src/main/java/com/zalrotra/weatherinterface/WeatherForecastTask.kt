/*
 * Runs one of several activity jobs picked by an integer action code. Code 0 redraws the UI, and 2
 * or any other value refreshes everything. Code 1 does the startup bookkeeping: it clears stale
 * premium flags, may turn on interstitial ads after a remote-configured delay, does a one-time
 * notification channel cleanup, sets analytics properties, records per-day and interval launch
 * statistics, and finally starts background jobs. All state is read and written through the
 * activity's prefs wrapper, whose getters take the default first and the key second, and whose
 * putters take the value first.
 */
package com.zalrotra.weatherinterface

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.zalrotra.common.Utilities
import com.zalrotra.common.location.Locations
import com.zalrotra.common.weather.WeatherServers
import com.zalrotra.receivers.BackgroundJobUtilities
import com.zalrotra.utilities.WeatherUtilities
import app.callbacks.VibrationPatterns
import java.util.Calendar

/**
 * Holds the target activity and the action code that run() dispatches on. Both are fixed at
 * construction, so each instance performs exactly one job.
 */
class WeatherForecastTask(val activity: WeatherForecastActivity, val action: Int) : Runnable {
    override fun run() {
        // Codes 2 and the else branch both call refreshAll(true), so any code other than 0 or 1
        // behaves like 2.
        when (action) {
            0 -> {
                activity.drawUi()
            }

            1 -> {
                // reset the saved premium flag when premium isn't active
                if (!activity.appConfig.isWidgetEnabled()) {
                    Utilities.writeLogAsync(activity, "[pip] nprf")
                    activity.prefs.putBoolean("save_premium", false)
                }

                // enable nad once the remote-configured number of days has passed
                var nadEnabled = activity.prefs.getBoolean("nadIsEnabled", false)
                // Once nadIsEnabled has been stored as true, this whole check is skipped on later
                // launches.
                if (!nadEnabled) {
                    val d: Long =
                        activity.rcHelper.remoteConfig.getLongValue("ad_nad_is_days_trigger") ?: 0L
                    // Two gates must both pass. The launch count must exceed the day threshold,
                    // and that many days must have passed since the first launch. With d = 3, at
                    // least 4 launches are needed.
                    if (activity.prefs.getLong(0L, "launch_count") > d) {
                        val initialDateMs =
                            activity.prefs.getLong(0L, "first_launch_date")
                        // d is a Long, so the product is computed as a Long. For d = 3 this adds
                        // 259,200,000 ms (3 days) to the first launch time.
                        val nDate: Long = 1000 * 60 * 60 * 24 * d + initialDateMs
                        val d2 = System.currentTimeMillis()
                        if (d2 >= nDate) {
                            activity.prefs.putBoolean("nadIsEnabled", true)
                            nadEnabled = true
                        }
                    }
                }
                // Set from either the stored flag or the one just turned on, so the activity sees
                // the result in the same launch.
                activity.interstitialReady = nadEnabled

                // if it's a fresh install, enable weather toolbar
                if (activity.isFreshInstall) {
                    activity.prefs.putBoolean("weather_toolbar", true)
                    activity.prefs.putBoolean("freshInstallation", false)
                }

                // When premium is off and the toolbar button flag is set, the button count
                // (default 15) is copied into the promo key. The flag is then cleared, so this
                // happens once per set flag.
                if (!activity.appConfig.isWidgetEnabled() &&
                    activity.prefs.getBoolean("app_display_premium_toolbar_button", false)
                ) {
                    activity.prefs.putInt(
                        activity.prefs.getInt(
                            15,
                            "app_display_premium_toolbar_button_count"
                        ), "premium_button_promo_on_toolbar"
                    )
                    activity.prefs.putBoolean(
                        "app_display_premium_toolbar_button",
                        false
                    )
                }

                // Guarded by notifications_deleted, which is set after the block on every SDK
                // level. The cleanup is therefore attempted only once, even on devices below O.
                if (!activity.prefs.getBoolean("notifications_deleted", false)) {
                    val notificationManager =
                        activity.getSystemService(
                            Context.NOTIFICATION_SERVICE
                        ) as NotificationManager
                    // deleteNotificationChannel exists only from API 26 (Android O).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // delete notification channels
                        VibrationPatterns.deleteLegacyChannelsA(notificationManager)
                        VibrationPatterns.deleteLegacyChannelsB(notificationManager)
                        VibrationPatterns.deleteLegacyChannelsC(notificationManager)
                        notificationManager.deleteNotificationChannel(
                            activity.getString(R.string.weather_alerts)
                        )
                        // Each channel is deleted twice, once under its display string and once
                        // with spaces replaced by underscores. This removes channels registered
                        // under either form of the id.
                        notificationManager.deleteNotificationChannel(
                            activity.getString(R.string.weather_alerts).replace(
                                " ",
                                "_"
                            )
                        )
                        notificationManager.deleteNotificationChannel(
                            activity.getString(R.string.msg_information)
                        )
                        notificationManager.deleteNotificationChannel(
                            activity.getString(R.string.msg_information).replace(
                                " ",
                                "_"
                            )
                        )
                        notificationManager.deleteNotificationChannel(
                            activity.getString(2131952135)
                        )
                        notificationManager.deleteNotificationChannel(
                            activity.getString(2131952135).replace(
                                " ",
                                "_"
                            )
                        )
                        notificationManager.deleteNotificationChannel(
                            activity.getString(R.string.weather_alerts)
                        )
                        notificationManager.deleteNotificationChannel(
                            activity.getString(R.string.weather_alerts).replace(
                                " ",
                                "_"
                            )
                        )
                    }
                    activity.prefs.putBoolean("notifications_deleted", true)
                }

                // The server is resolved for the location at viewModel.myLocationIndex, and its
                // name is stored as a tracker property.
                val gaHelper = activity.gaHelper
                gaHelper.tracker.setString(
                    "weather_server",
                    WeatherServers.getServerName(
                        WeatherUtilities.getWeatherServer(
                            Locations.getInstance(activity).get(activity.viewModel.myLocationIndex),
                            activity.rcHelper,
                            activity.prefs
                        )
                    )
                )

                activity.gaHelper.logInt(
                    Locations.getInstance(activity).count(),
                    "Locations"
                )
                // The Premium property is "1" or "0", following the same isWidgetEnabled check
                // used above.
                if (activity.appConfig.isWidgetEnabled()) {
                    activity.gaHelper.tracker.setString("Premium", "1")
                } else {
                    activity.gaHelper.tracker.setString("Premium", "0")
                }

                // track launch count per day
                try {
                    val prefs = activity.prefs
                    val cal1 = Calendar.getInstance()
                    val launchDateMs = prefs.getLong(0L, "last_launch_date")
                    val cal2 = Calendar.getInstance()
                    cal2.timeInMillis = launchDateMs
                    // Compares the calendar day of now with the last launch. If no launch was ever
                    // stored, the default 0 maps to the epoch, so the counters also reset on the
                    // first launch.
                    if (cal1[Calendar.YEAR] != cal2[Calendar.YEAR] ||
                        cal1[Calendar.MONTH] != cal2[Calendar.MONTH] ||
                        cal1[Calendar.DATE] != cal2[Calendar.DATE]
                    ) {
                        // Both per-day counters restart at 0 on a new day, so the increments below
                        // start the day at 1.
                        activity.prefs.putInt(0, "launches_per_day_count")
                        activity.prefs.putInt(0, "launches_per_day_total")
                    }
                    val launchesPerDayCount =
                        activity.prefs.getInt(0, "launches_per_day_count")
                    val launchesPerDayTotal =
                        activity.prefs.getInt(0, "launches_per_day_total")
                    activity.prefs.putInt(
                        launchesPerDayCount + 1,
                        "launches_per_day_count"
                    )
                    activity.prefs.putInt(
                        launchesPerDayTotal + 1,
                        "launches_per_day_total"
                    )

                    // launch frequency
                    val lastLaunch = activity.prefs.getLong(0L, "last_launch_date")
                    val thisLaunch = Calendar.getInstance().timeInMillis
                    var diffHours = 0.0
                    // A stored 0 means there is no earlier launch. In that case no interval is
                    // added, and diffHours stays 0 for the log below.
                    if (lastLaunch != 0L) {
                        val diffMs = (thisLaunch - lastLaunch).toDouble()
                        // Converts the gap to hours. For example, 5,400,000 ms (90 minutes)
                        // becomes 1.5 hours.
                        diffHours = diffMs / (60 * 60 * 1000f)
                        val shfc = activity.prefs.getInt(0, "launch_frequency_hours_count")
                        // The running total is a float, so it is read and written through the
                        // underlying SharedPreferences rather than the wrapper. apply() updates
                        // the in-memory value at once, which the read on the next lines relies on.
                        val shft = activity.prefs.preferences.getFloat(
                            "launch_frequency_hours_total",
                            0.0f
                        )
                        activity.prefs.putInt(shfc + 1, "launch_frequency_hours_count")
                        val edit = activity.prefs.preferences.edit()
                        edit.putFloat("launch_frequency_hours_total", shft + diffHours.toFloat())
                        edit.apply()
                    }
                    val hfc2 = activity.prefs.getInt(0, "launch_frequency_hours_count")
                    val hft2 =
                        activity.prefs.preferences.getFloat("launch_frequency_hours_total", 0.0f)
                    // Averages hours per recorded interval, and a zero count gives 0. For a total
                    // of 50.0 over 4 intervals, 12.5 rounds to 13.
                    val avg =
                        Math.round(if (hfc2 > 0) hft2 / hfc2 else 0.0f)
                    activity.prefs.putInt(avg, "launch_frequency_hours_average")
                    // Stored last, after every read of the previous value.
                    activity.prefs.putLong(thisLaunch, "last_launch_date")
                    activity.gaHelper.logInt(launchesPerDayCount + 1, "launches_per_day")
                    activity.gaHelper.logInt(avg, "launch_avg_freq_hours")
                    // Math.round on a Double yields a Long, hence toInt(). On the first launch
                    // this logs 0.
                    activity.gaHelper.logInt(Math.round(diffHours).toInt(), "launch_hours_since_last")
                } catch (ignored: Exception) {
                }
                // Sits outside the try block, so background jobs start even if the launch
                // statistics throw and the exception is swallowed.
                BackgroundJobUtilities.startBackgroundJobs(
                    activity.applicationContext,
                    activity.appConfig,
                    activity.appSettings,
                    activity.myLocation,
                    activity.prefs,
                    activity.rcHelper
                )
            }

            2 -> {
                activity.refreshAll(true)
            }

            else -> {
                activity.refreshAll(true)
            }
        }
    }
}
