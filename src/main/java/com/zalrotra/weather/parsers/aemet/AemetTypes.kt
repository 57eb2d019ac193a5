package com.zalrotra.weather.parsers.aemet

/** A station of AEMET's inventory; coordinates as AEMET writes them ("402959N", "0034300W"). */
data class Station(val latitude: String, val province: String, val name: String, val longitude: String)

/** A province of raw/aemet_cities_es and the municipality code its forecasts are asked for. */
data class AemetCode(val name: String, val code: String)

/** No station, or no province code, could be found for a location. */
class AemetProvinceNotFound : Exception {
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
}

/** An AEMET answer that could not be read. */
class AemetParserError(message: String, cause: Throwable) : Exception(message, cause)
