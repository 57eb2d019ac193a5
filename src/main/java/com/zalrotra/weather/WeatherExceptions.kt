package com.zalrotra.weather

/** Problems of the weather data that are reported, not thrown. */
class WeatherExceptions {
    /** The stored weather is older than the refresh period allows; the message says by how many minutes. */
    class WeatherUpdateRequiredException(message: String) : Exception(message)
}
