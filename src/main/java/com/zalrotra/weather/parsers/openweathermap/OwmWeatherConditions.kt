/*
 * Translates an OpenWeatherMap condition code into the app's condition id with one fixed when
 * table of single codes and ranges. The branches never overlap, so their order does not matter,
 * and any code not listed maps to 0.
 */
package com.zalrotra.weather.parsers.openweathermap

/** The app's condition ids for OpenWeatherMap's weather condition codes. */
object OwmWeatherConditions {

    @JvmStatic
    fun getConditionId(code: Int): Int = when (code) {
        in 200..202, in 230..232 -> 18
        in 210..221 -> 16
        in 300..321, 500 -> 11
        501 -> 12
        in 502..504 -> 13
        511 -> 28
        in 520..531 -> 10
        600 -> 24
        601, in 620..622 -> 25
        602 -> 26
        in 611..616 -> 32
        701, 721 -> 34
        711, 762 -> 37
        731, 751, 761 -> 35
        741 -> 36
        771, 781 -> 22
        800 -> 3
        801 -> 4
        802 -> 6
        803 -> 2
        804 -> 7
        else -> 0
    }
}
