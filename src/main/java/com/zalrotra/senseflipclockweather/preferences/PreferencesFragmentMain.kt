/*
 * Shows the top-level settings list and acts as a hub. A category entry swaps that category's
 * settings fragment into the activity's container, the subscriptions entry opens an external view
 * intent, and the about entry launches the About screen. A click first reaches onPreferenceClick,
 * which only the about entry is registered for, and then onPreferenceTreeClick, which matches keys
 * against string resources.
 */
package com.zalrotra.senseflipclockweather.preferences

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.preference.Preference
import com.zalrotra.PreferencesFragmentBase
import com.zalrotra.common.Utilities
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.weatherinterface.About

class PreferencesFragmentMain : PreferencesFragmentBase(), Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences_main)
        setToolbarTitle(resources.getString(R.string.setting_header_container_title))

        // Only the about entry gets the click listener; a missing key is skipped instead of
        // throwing.
        findPreference<Preference>("settingsAbout")?.let { pref ->
            pref.onPreferenceClickListener = this
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        return false
    }

    /**
     * Returns false even after launching About, so the click still goes on to
     * onPreferenceTreeClick. The version name is passed as a fixed string extra.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        if (preference.key == "settingsAbout") {
            try {
                val intent = Intent(activity, About::class.java)
                intent.putExtra("version_name", "7.10.1")
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        super.onPreferenceTreeClick(preference)

        // Without an attached activity no resource key can be resolved, so the click is reported
        // as unhandled. A null key matches no branch and also returns false.
        val ctx = activity ?: return false
        // Keys are compared with resource strings at click time, so the keys in the XML must match
        // these resources exactly.
        with(preference.key) {
            when (this) {
                ctx.getString(R.string.pk_units) -> {
                    // Each category screen replaces the main list in R.id.container and is pushed
                    // onto the back stack under its title, so Back returns to this list. Returning
                    // true marks the click as handled.
                    parentFragmentManager.beginTransaction()
                        .replace(R.id.container, PreferencesFragmentUnits())
                        .addToBackStack(resources.getString(R.string.setting_screen_units))
                        .commit()
                    return true
                }

                ctx.getString(R.string.pk_appearance) -> {
                    parentFragmentManager.beginTransaction()
                        .replace(R.id.container, PreferencesFragmentAppearance())
                        .addToBackStack(resources.getString(R.string.title_activity_appearance))
                        .commit()
                    return true
                }

                ctx.getString(R.string.pk_time_and_date) -> {
                    parentFragmentManager.beginTransaction()
                        .replace(R.id.container, PreferencesFragmentTimeAndDate())
                        .addToBackStack(resources.getString(R.string.setting_screen_time_and_date))
                        .commit()
                    return true
                }

                ctx.getString(R.string.pk_weather_and_location) -> {
                    parentFragmentManager.beginTransaction()
                        .replace(R.id.container, PreferencesFragmentWeatherAndLocation())
                        .addToBackStack(resources.getString(R.string.weather_location))
                        .commit()
                    return true
                }

                ctx.getString(R.string.pk_notifications) -> {
                    parentFragmentManager.beginTransaction()
                        .replace(R.id.container, PreferencesFragmentNotifications())
                        .addToBackStack(resources.getString(R.string.setting_notifications_title))
                        .commit()
                    return true
                }

                ctx.getString(R.string.pk_subscriptions) -> {
                    try {
                        // Returns true whether or not a handler exists. When none exists,
                        // ActivityNotFoundException produces a toast instead of a crash.
                        val browserIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions")
                        )
                        ctx.startActivity(browserIntent)
                    } catch (e: ActivityNotFoundException) {
                        Utilities.showToast(ctx, "Cannot open browser")
                        e.printStackTrace()
                    }
                    return true
                }

                ctx.getString(R.string.pk_advanced) -> {
                    parentFragmentManager.beginTransaction()
                        .replace(R.id.container, PreferencesFragmentAdvanced())
                        .addToBackStack(resources.getString(R.string.setting_screen_advanced))
                        .commit()
                    return true
                }
            }
        }
        // Keys not matched above are reported as unhandled.
        return false
    }

    companion object
}
