/*
 * Holds each first-run choice in its own state flow, which the setup screen updates through the
 * matching method. save then writes all of them to Prefs in one pass.
 */
package com.zalrotra.setup.initialsetup

import androidx.lifecycle.ViewModel
import com.zalrotra.utilities.Prefs
import kotlinx.coroutines.flow.MutableStateFlow

/** The first-run choices while the setup screen is open; [save] stores them as the settings pages do. */
class InitialSetupViewModel : ViewModel() {
    /** Fahrenheit when true. */
    val temperatureStatus = MutableStateFlow(false)
    /**
     * The defaults are a 12-hour clock, km/h, mbar, the forecast notification off and alerts on.
     */
    val is24HourEnabled = MutableStateFlow(false)
    val windSpeedUnit = MutableStateFlow("kmph")
    /**
     * The display text of the chosen unit. save does not write it.
     */
    val selectedWindSpeedUnitString = MutableStateFlow("")
    val pressureUnit = MutableStateFlow("mbar")
    val selectedPressureUnitString = MutableStateFlow("")
    val forecastNotificationStatus = MutableStateFlow(false)
    val weatherAlertsStatus = MutableStateFlow(true)

    fun updateTemperatureStatus(enableFahrenheit: Boolean) { temperatureStatus.value = enableFahrenheit }
    fun updateTimeSystemStatus(enabled: Boolean) { is24HourEnabled.value = enabled }
    fun updateWindSpeedUnit(unit: String) { windSpeedUnit.value = unit }
    fun updateSelectedWindSpeedUnitString(text: String) { selectedWindSpeedUnitString.value = text }
    fun updatePressureUnit(unit: String) { pressureUnit.value = unit }
    fun updateSelectedPressureUnitString(text: String) { selectedPressureUnitString.value = text }
    fun updateForecastNotificationStatus(enabled: Boolean) { forecastNotificationStatus.value = enabled }
    fun updateWeatherAlertsStatus(enabled: Boolean) { weatherAlertsStatus.value = enabled }

    /**
     * Writes six keys. The Fahrenheit flag is stored as the letter "f" or "c"; the other values
     * are stored as they are.
     */
    fun save(prefs: Prefs) {
        prefs.putString("temperatureUnit", if (temperatureStatus.value) "f" else "c")
        prefs.putBoolean("display24HourTime", is24HourEnabled.value)
        prefs.putString("windSpeedUnit", windSpeedUnit.value)
        prefs.putString("pressureUnit", pressureUnit.value)
        prefs.putBoolean("displayWeatherForecastNotification", forecastNotificationStatus.value)
        prefs.putBoolean("weatherAlerts", weatherAlertsStatus.value)
    }
}
