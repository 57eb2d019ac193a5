package com.zalrotra.weather.parsers.foreca

/** A Foreca request that failed, or a response that could not be read. */
class ForecaServerException(cause: Throwable?) : Exception("foreca server error", cause)
