package com.zalrotra.weatherinterface.radar.utils

/** The radar frames a source offers: their times, oldest first, as [UtcTimeUtils] formats them. */
class Capabilities(val utcTimes: List<String>)
