package com.zalrotra.weather.parsers.foreca

/** A response body that is not complete JSON. */
class IncompleteJsonException : Exception("incomplete json")
