package com.zalrotra.common.weather

/** The weather servers by the ids the settings store. */
object WeatherServers {

    /** The same as [getServerName]. */
    @JvmStatic fun getAnalyticsValue(id: Int) = getServerName(id)
    @JvmStatic fun getServerKey(id: Int) = getServerName(id)

    /** The name a server is reported and logged under; an unknown id gives its number. */
    @JvmStatic
    fun getServerName(id: Int): String = when (id) {
        2 -> "nws"
        6 -> "metno"
        7 -> "foreca"
        11 -> "owm"
        12 -> "owm_onecall"
        15 -> "currentuvindex"
        16 -> "aemet"
        else -> id.toString()
    }

    /** The same name as [getServerName]. */
    @JvmStatic
    fun getServerId(id: Int): String = getServerName(id)
}
