/*
 * Sets flags on an AppSettings target when shared preferences change, with type choosing which
 * keys count. Type 0 sets settingsLoaded for the weather source keys, and type 1 sets uiChanged
 * for the unit, time format, date format and theme keys. The listener only ever sets flags to
 * true; clearing them is left to other code.
 */
package app.callbacks

import android.content.SharedPreferences
import com.zalrotra.utilities.AppSettings
import timber.log.Timber

/**
 * Type picks the cast of target: 0 and 1 expect AppSettings; a mismatched target throws
 * ClassCastException on the first change.
 */
class PreferenceChangeListener(private val target: Any, private val type: Int) :
    SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(
        sharedPref: SharedPreferences?,
        key: String?
    ) {
        when (type) {
            0 -> {
                val settings = target as AppSettings
                Timber.d("[app_set] key changed -> $key")

                // A null key matches nothing here.
                key?.let {
                    when (it) {
                        "weatherServer",
                        "use_nws_for_usa_locations",
                        "use_aemet_for_es_locations" -> settings.settingsLoaded = true
                    }
                }
            }

            1 -> {
                val settings = target as AppSettings
                Timber.d("[app_set] key changed -> $key")

                // A null key or any key not listed falls through with no change.
                when (key) {
                    "windSpeedUnit",
                    "pressureUnit",
                    "visibilityUnit",
                    "temperatureUnit",
                    "precipitationUnit",
                    "display24HourTime",
                    "dailyForecastDateFormat",
                    "weatherTheme",
                    "weatherIconsTheme" -> settings.uiChanged = true
                }
            }
        }
    }
}
