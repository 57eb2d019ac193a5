package com.zalrotra.utilities

import android.content.Context
import android.content.Intent
import android.provider.AlarmClock

object DeviceAppUtilities {

    /** Opens the device's alarm clock; returns false when no app shows alarms. */
    @JvmStatic
    fun launchDefaultAlarmApp(context: Context): Boolean = try {
        context.startActivity(Intent(AlarmClock.ACTION_SHOW_ALARMS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: Exception) {
        false
    }
}
