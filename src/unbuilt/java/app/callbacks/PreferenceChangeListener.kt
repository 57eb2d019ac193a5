package app.callbacks

import android.content.SharedPreferences
import com.amazon.aps.ads.privacy.ApsPrivacyManager
import com.amazon.aps.ads.util.a
import com.amazon.aps.shared.APSAnalytics
import com.amazon.aps.shared.analytics.APSEventSeverity
import com.amazon.aps.shared.analytics.APSEventType
import com.zalrotra.utilities.AppSettings
import timber.log.Timber

/**
 * Type picks the cast of target: 0 and 1 expect AppSettings, any other value an ApsPrivacyManager;
 * a mismatched target throws ClassCastException on the first change.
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
                Timber.a.a("[app_set] key changed -> $key")

                // A null key is ignored; only the three server-related keys set settingsLoaded.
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
                Timber.a.a("[app_set] key changed -> $key")

                // Only unit, time-format and theme keys set uiChanged; other keys, null included,
                // leave it untouched.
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

            else -> {
                val preferenceManager = target as ApsPrivacyManager
                a(
                    preferenceManager, "Received the shared preference changed event"
                )

                // Handle IAB string update
                if (key == "IABTCF_TCString") {
                    // A failed read is reported and treated as absent, so null is still passed on.
                    val iabTcfString: String? = try {
                        sharedPref?.getString("IABTCF_TCString", null)
                    } catch (e: Exception) {
                        APSAnalytics.b(
                            APSEventSeverity.FATAL,
                            APSEventType.EXCEPTION,
                            "Error reading the shared pref value",
                            e
                        )
                        null
                    }

                    preferenceManager.c.a(iabTcfString)
                    // Handle IAB GDPR update
                } else if (key == "IABTCF_gdprApplies") {
                    // Stays null when the key is missing. A Boolean, an Int (1 is true) or a
                    // String (case-insensitive "true") is converted; any other type keeps null.
                    var iabGDPRString: Boolean? = null
                    if (sharedPref?.contains(
                            "IABTCF_gdprApplies"
                        ) == true
                    ) {
                        val obj = sharedPref.all["IABTCF_gdprApplies"]
                        if (obj is Boolean) {
                            iabGDPRString = java.lang.Boolean.TRUE == obj
                        } else if (obj is Int) {
                            iabGDPRString = 1 == obj
                        } else if (obj is String) {
                            iabGDPRString = (obj.lowercase()
                                == true.toString())
                        }
                    }

                    // Store whether GDPR applies
                    preferenceManager.c.b = iabGDPRString
                }

                // Other APS SDK preference updates
                if (preferenceManager.a.contains(key)) {
                    preferenceManager.c()
                }
            }
        }
    }
}
