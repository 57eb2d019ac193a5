package com.zalrotra.graphs

/** The graphs of the graph pages; [key] names a graph in the settings. */
enum class WeatherGraph(val key: String) {
    Temperature("temperature"),
    Wind("wind"),
    PrecipitationQuantity("precipitation_quantity"),
    PrecipitationPercentage("precipitation_percentage"),
    Humidity("humidity"),
    Pressure("pressure"),
    DewPoint("dew_point"),
    UvIndex("uv_index")
}
