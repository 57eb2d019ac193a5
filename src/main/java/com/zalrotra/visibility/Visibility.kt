package com.zalrotra.visibility

import com.zalrotra.weather.base.WeatherUnits

/** value is null when visibility is not shown or unknown. */
data class Visibility(val value: Float?, val unit: WeatherUnits.VisibilityUnit)
