/*
 * Works out the next full hour and sets a wake-up alarm for it. The alarm is exact where allowed,
 * and otherwise falls within a one-minute window.
 */
package com.zalrotra.receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import java.util.Calendar

object HourAlarmUtilities {

    /** Arms the hour chime (HourAlarmReceiver) for the next full hour, replacing an armed one. */
    fun scheduleHourAlarm(context: Context) {
        val next = Calendar.getInstance().apply {
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // The hour is added after the minutes are cleared, so 14:37 becomes 15:00, and 23:10
            // becomes 00:00 of the next day.
            add(Calendar.HOUR_OF_DAY, 1)
        }
        // Each call uses request code 0 and the same receiver intent, so the new alarm takes the
        // place of any alarm already set.
        val intent = PendingIntent.getBroadcast(
            context, 0, Intent(context, HourAlarmReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarms.canScheduleExactAlarms()) {
            alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.timeInMillis, intent)
        } else {
            // Android 12 and later need permission for exact alarms; without it, the chime fires
            // up to one minute after the hour.
            alarms.setWindow(AlarmManager.RTC_WAKEUP, next.timeInMillis, 60_000L, intent)
        }
    }
}
