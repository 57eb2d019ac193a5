package com.zalrotra.weatherinterface.trypremiumdialog.domain

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.zalrotra.AppConfig

/**
 * The alarm at the end of a premium trial ("ICONS" or "BACKGROUNDS"): it wakes the app, whose
 * next trial check then ends the trial.
 */
class PremiumPreviewAlarmClockManager(
    private val alarmManager: AlarmManager,
    private val context: Context,
    private val appConfig: AppConfig
) {
    fun setAlarm(endMillis: Long, kind: String) {
        alarmManager.set(AlarmManager.RTC_WAKEUP, endMillis, pendingIntent(kind))
    }

    fun cancelAlarm(kind: String) {
        alarmManager.cancel(pendingIntent(kind))
    }

    private fun pendingIntent(kind: String): PendingIntent = PendingIntent.getBroadcast(
        context, kind.hashCode(),
        Intent(ACTION_PREVIEW_END).setPackage(context.packageName).putExtra("kind", kind),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    companion object {
        const val ACTION_PREVIEW_END = "com.zalrotra.PREMIUM_PREVIEW_END"
    }
}
