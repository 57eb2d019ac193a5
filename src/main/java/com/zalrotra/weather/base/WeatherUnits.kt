package com.zalrotra.weather.base

/** The units the settings offer; each constant is the lower-case value stored in the preferences. */
class WeatherUnits {
    enum class WindSpeedUnit { kmph, mps, mph, beaufort, knots }

    enum class PrecipitationUnit { `in`, mm, cm }

    enum class PressureUnit { mbar, hpa, pa, kpa, atm, bar, mmhg, inhg }

    enum class VisibilityUnit { km, mi }
}
