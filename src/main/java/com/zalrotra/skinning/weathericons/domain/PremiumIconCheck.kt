package com.zalrotra.skinning.weathericons.domain

import android.app.AlarmManager
import android.content.Context

import com.zalrotra.AppConfig
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.weatherinterface.trypremiumdialog.domain.PremiumPreviewAlarmClockManager

import java.util.Calendar

import timber.log.Timber

object PremiumIconCheck {

    @JvmStatic
    fun checkTrialPeriod(context: Context, appConfig: AppConfig, prefs: Prefs) {
        // check if icons preview has been activated
        val isPreviewIcons = prefs.getBoolean("preview_premium_icons", false)

        if (!isPreviewIcons) {
            // not a preview of icons
            return
        }

        // handle premium trial of icons
        val cal = Calendar.getInstance()
        // This value is read as the trial end time. A value of 0 means unset and is handled as
        // expired.
        val endDate = prefs.getLong(0L, "preview_premium_icons_start_millis")

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarm = PremiumPreviewAlarmClockManager(
            alarmManager = alarmManager,
            context = context,
            appConfig = appConfig
        )

        // is the trial period over ?
        if (cal.timeInMillis < endDate && endDate != 0L) {
            // no, it's still in; schedule an alarm for reset
            alarm.setAlarm(endDate, "ICONS")
        } else {
            Timber.d("[pit]")
            Timber.d("reset Premium icon trial period")
            // yes, reset the preference
            alarm.cancelAlarm("ICONS")
            prefs.putBoolean("preview_premium_icons", false)
            prefs.putLong(0L, "preview_premium_icons_start_millis")
            WeatherIconUtilities.setWeatherIconsTheme(prefs, appConfig.themeColor)
        }
    }
}
