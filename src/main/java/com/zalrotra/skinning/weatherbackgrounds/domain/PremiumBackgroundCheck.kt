package com.zalrotra.skinning.weatherbackgrounds.domain

import android.app.AlarmManager
import android.content.Context
import com.zalrotra.AppConfig
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.weatherinterface.trypremiumdialog.domain.PremiumPreviewAlarmClockManager
import java.util.Calendar
import timber.log.Timber

/** The trial of a premium weather background, as PremiumIconCheck does for icon packs. */
object PremiumBackgroundCheck {

    /** While the trial runs its end alarm stays set; once it is over the background is reset. */
    @JvmStatic
    fun check(context: Context, appConfig: AppConfig, prefs: Prefs) {
        if (!prefs.getBoolean("preview_premium_bg", false)) return
        val endDate = prefs.getLong(0L, "preview_premium_bg_start_millis")
        val alarm = PremiumPreviewAlarmClockManager(
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager, context, appConfig
        )
        if (Calendar.getInstance().timeInMillis < endDate && endDate != 0L) {
            alarm.setAlarm(endDate, "BACKGROUNDS")
        } else {
            Timber.d("[pbt] reset premium background trial period")
            alarm.cancelAlarm("BACKGROUNDS")
            prefs.putBoolean("preview_premium_bg", false)
            prefs.putLong(0L, "preview_premium_bg_start_millis")
            WeatherThemeUtilities.resetTheme(context, prefs)
        }
    }
}
