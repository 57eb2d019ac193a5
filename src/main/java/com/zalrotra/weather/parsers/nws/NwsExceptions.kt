package com.zalrotra.weather.parsers.nws

/** A National Weather Service request or response that failed. */
class NwsParserException(message: String, cause: Throwable) : Exception(message, cause)

/** A forecast text the condition table does not know. */
class NwsUnavailableConditionException : Exception("unknown NWS condition text")

/** The UV index service failed or answered something unreadable. */
class CurrentUvIndexApiException(message: String, cause: Throwable) : Exception(message, cause)
