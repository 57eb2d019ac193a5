package com.zalrotra.utilities

import android.content.Context
import java.util.Date

object TimeFormat {

    /** A moment as the device shows dates and times ("12/17/26 9:05 AM"). */
    @JvmStatic
    fun formatMillis(context: Context, millis: Long): String {
        val date = Date(millis)
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " " +
            android.text.format.DateFormat.getTimeFormat(context).format(date)
    }
}
