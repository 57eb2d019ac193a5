package com.zalrotra.pressure

import com.zalrotra.weather.base.WeatherUnits

/** value is null when the pressure is hidden or unknown. */
data class Pressure(val value: Float?, val unit: WeatherUnits.PressureUnit)
