package com.zalrotra.senseflipclockweather.preferences

import android.os.Bundle
import com.zalrotra.PreferencesFragmentBase
import com.zalrotra.senseflipclockweather.R

/** The unit settings: temperature, wind speed, pressure, precipitation and visibility. */
class PreferencesFragmentUnits : PreferencesFragmentBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences_units)
        setToolbarTitle(resources.getString(R.string.setting_screen_units))
    }
}

/** The clock and date settings of the widgets and the forecast. */
class PreferencesFragmentTimeAndDate : PreferencesFragmentBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences_time_and_date)
        setToolbarTitle(resources.getString(R.string.setting_screen_time_and_date))
    }
}

/** The weather provider, the update period and how locations are named. */
class PreferencesFragmentWeatherAndLocation : PreferencesFragmentBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences_weather_and_location)
        setToolbarTitle(resources.getString(R.string.weather_location))
    }
}

/** The notification bar weather, the alerts and the hourly chime. */
class PreferencesFragmentNotifications : PreferencesFragmentBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences_notifications)
        setToolbarTitle(resources.getString(R.string.setting_notifications_title))
    }
}
