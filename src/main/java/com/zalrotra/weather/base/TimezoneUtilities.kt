package com.zalrotra.weather.base

import java.util.Locale
import java.util.TimeZone

object TimezoneUtilities {

    /** The zone of a stored id; an empty id gives the device's zone. */
    /** The zone id a clock view takes for a location's stored zone. */
    @JvmStatic
    fun normalizeTimezoneGMT(id: String?): String = getTimeZone(id).id

    @JvmStatic
    fun getTimeZone(id: String?): TimeZone =
        if (id.isNullOrEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(id)

    /**
     * A zone id for a provider's offset in hours ("+1", "-5", "5.5", "-3:30"): "GMT+01:00" and the
     * like, which TimeZone reads as an id. Anything else is kept as it is.
     */
    @JvmStatic
    fun normalizeTimezone(offset: String): String {
        val match = Regex("""([+-]?)(\d{1,2})(?:[.:](\d+))?""").matchEntire(offset.trim()) ?: return offset
        val (sign, hours, fraction) = match.destructured
        val minutes = when {
            fraction.isEmpty() -> 0
            offset.contains(':') -> fraction.toInt()
            else -> ("0.$fraction".toDouble() * 60).toInt()
        }
        return String.format(Locale.US, "GMT%s%02d:%02d", if (sign == "-") "-" else "+", hours.toInt(), minutes)
    }
}
