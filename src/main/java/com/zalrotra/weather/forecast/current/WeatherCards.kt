package com.zalrotra.weather.forecast.current

/** The cards of the current-forecast page; [id] is the card's key in the saved card layout. */
enum class WeatherCards(val id: String) {
    CT_ACTIVITIES("activities"),
    CT_AIR_QUALITY("air_quality"),
    CT_CLOUD_COVER("cloud_cover"),
    CT_COMFORT("comfort"),
    CT_CURRENT("current"),
    CT_DAILY("daily"),
    CT_HOURLY("hourly"),
    CT_HURRICANE_TRACKER("hurricane_tracker"),
    CT_MARINE("marine"),
    CT_MINUTE("minute"),
    CT_MOON("moon"),
    CT_NEWS("news"),
    CT_PHOTOGRAPHY("photography"),
    CT_POLLEN("pollen"),
    CT_PRECIPITATION("precipitation"),
    CT_RADAR("radar"),
    CT_SUN("sun"),
    CT_UV_INDEX("uv_index"),
    CT_WIND("wind")
}
