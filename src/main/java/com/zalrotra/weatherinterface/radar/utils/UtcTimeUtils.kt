/*
 * Builds a new formatter on each call, pinned to UTC and the US locale, so radar frame times never
 * follow the device's zone or digits.
 */
package com.zalrotra.weatherinterface.radar.utils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object UtcTimeUtils {
    /** Radar frame times, e.g. "2026-12-17T03:10:00Z". */
    fun getUtcTimeFormatter(): SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
