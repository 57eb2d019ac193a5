/*
 * Holds a singleton snapshot of user settings read from Prefs, with defaults taken from app
 * resources and remote config. Construction runs loadValues, so the public fields already hold
 * loaded values when the object is injected, and calling loadValues again refreshes them from
 * storage. registerUiListener resets uiChanged and registers a change listener on the underlying
 * shared preferences, isUiChanged reports that flag, and clearListeners unregisters the UI
 * listener. The fields are plain public vars, so any holder of the singleton can overwrite them
 * until the next load.
 */
package com.zalrotra.utilities

import android.content.Context
import app.callbacks.PreferenceChangeListener
import com.zalrotra.config.RcHelper
import com.zalrotra.weather.base.WeatherUnitUtilities
import com.zalrotra.weather.base.WeatherUnits
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class AppSettings @Inject constructor(
    private val context: Context,
    private val rcHelper: RcHelper,
    private val prefs: Prefs
) {

    // app preferences
    var useMyLocation = false
    // temperature settings
    var lowTemperatureWarning = -10
    var highTemperatureWarning = 35
    var strongWindWarning = 20
    var pressureUnit = WeatherUnits.PressureUnit.bar
    var visibilityUnit = WeatherUnits.VisibilityUnit.mi
    var windSpeedUnit = WeatherUnits.WindSpeedUnit.mph
    var precipitationUnit = WeatherUnits.PrecipitationUnit.mm
    // other settings
    var isCelsius = false
    var display24HourTime = false
    // notifications
    var lowHighTemperatureNotifications = false
    var strongWindNotifications = false
    var strongWindWarningAlt = 0
    var highTemperatureWarningAlt = 30
    var lowTemperatureWarningAlt = -10
    var uiChanged = false
    var settingsLoaded = false
    var serverListener: PreferenceChangeListener? = null
    private var uiListener: PreferenceChangeListener? = null

    /**
     * Runs after the property initializers above, because they are declared earlier, so every
     * literal starting value is replaced by a stored or default value before construction
     * finishes.
     */
    init {
        loadValues()
    }

    fun loadValues() {
        Timber.d("[app_set] load values")
        try {
            Integer.parseInt(prefs.getString("weatherServer", "7"))
        } catch (e: NumberFormatException) {
        }
        prefs.getBoolean(
            "use_nws_for_usa_locations",
            rcHelper.remoteConfig.getBoolean("use_nws_by_default")
        )
        prefs.getBoolean(
            "use_aemet_for_es_locations",
            rcHelper.remoteConfig.getBoolean("use_aemet_by_default")
        )
        prefs.getString("weatherIconsTheme", "0")
        prefs.getString("weatherTheme", "0")

        useMyLocation = prefs.getBoolean("useMyLocation", false)

        // Each warning threshold falls back to an integer resource when nothing is stored under
        // its key.
        lowTemperatureWarning =
            prefs.getInt(
                context.resources.getInteger(R.integer.default_low_temperature_warning),
                "lowTemperatureWarning"
            )
        highTemperatureWarning =
            prefs.getInt(
                context.resources.getInteger(R.integer.default_high_temperature_warning),
                "highTemperatureWarning"
            )
        strongWindWarning =
            prefs.getInt(
                context.resources.getInteger(R.integer.default_strong_wind_warning),
                "strongWindWarning"
            )

        // Each unit is read as a lowercased string through ApplicationUtilities, whose own
        // defaults apply (atm, mi, mph, in). WeatherUnitUtilities then turns that string into the
        // matching enum value.
        pressureUnit = ApplicationUtilities.getPressureUnit(prefs).let { pu ->
            WeatherUnitUtilities.toPressureUnit(pu)
        }
        visibilityUnit = ApplicationUtilities.getVisibilityUnit(prefs).let { vu ->
            WeatherUnitUtilities.toVisibilityUnit(vu)
        }
        windSpeedUnit = ApplicationUtilities.getWindSpeedUnit(prefs).let { wu ->
            WeatherUnitUtilities.toWindSpeedUnit(wu)
        }
        precipitationUnit = ApplicationUtilities.getPrecipitationUnit(prefs).let { pu ->
            WeatherUnitUtilities.toPrecipitationUnit(pu)
        }
        prefs.getString("dailyForecastDateFormat", "M/d")
        // Anything other than f, in any case, counts as Celsius: a stored "C" gives true, while a
        // stored "F" or nothing stored gives false.
        isCelsius = !prefs.getString("temperatureUnit", "f").equals("f", ignoreCase = true)
        display24HourTime = prefs.getBoolean("display24HourTime", false)

        lowHighTemperatureNotifications = prefs.getBoolean(
            "lowHighTemperatureNotifications",
            context.resources.getBoolean(R.bool.default_low_high_temperature_notifications)
        )
        strongWindNotifications =
            prefs.getBoolean(
                "strongWindNotifications",
                context.resources.getBoolean(R.bool.default_strong_wind_notifications)
            )
        // The three Alt fields are read with the same keys and resource defaults as the three
        // warning thresholds above, so a single load gives each pair equal values.
        strongWindWarningAlt =
            prefs.getInt(
                context.resources.getInteger(R.integer.default_strong_wind_warning),
                "strongWindWarning"
            )
        highTemperatureWarningAlt =
            prefs.getInt(
                context.resources.getInteger(R.integer.default_high_temperature_warning),
                "highTemperatureWarning"
            )
        lowTemperatureWarningAlt =
            prefs.getInt(
                context.resources.getInteger(R.integer.default_low_temperature_warning),
                "lowTemperatureWarning"
            )
    }

    /**
     * Clears uiChanged before attaching a new listener, so the flag reflects only what happens
     * after this call. The listener is kept in a field because SharedPreferences holds its
     * listeners only weakly, and a listener with no other reference could be collected.
     */
    fun registerUiListener() {
        uiChanged = false
        uiListener = PreferenceChangeListener(this, 1)
        Timber.d("[app_set] setting ui listener")
        prefs.preferences.registerOnSharedPreferenceChangeListener(uiListener)
    }

    /**
     * Only uiListener is unregistered; serverListener is logged but not touched, and uiListener
     * keeps its reference afterwards.
     */
    fun clearListeners() {
        Timber.d("[app_set] ui listener is $uiListener")
        Timber.d("[app_set] server listener is $serverListener")
        Timber.d("[app_set] clear listeners")
        if (uiListener != null) {
            prefs.preferences
                .unregisterOnSharedPreferenceChangeListener(uiListener)
        }

    }

    fun isUiChanged(): Boolean {
        Timber.d("[app_set] ui changed is $uiChanged")
        return uiChanged
    }
}
