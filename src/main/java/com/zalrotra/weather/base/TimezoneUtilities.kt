package com.zalrotra.weather.base

import java.util.TimeZone

object TimezoneUtilities {

    /** The zone of a stored id; an empty id gives the device's zone. */
    @JvmStatic
    fun getTimeZone(id: String?): TimeZone =
        if (id.isNullOrEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(id)
}
