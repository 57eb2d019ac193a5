/*
 * Uses Hilt-injected Prefs and AppSettings to check that stored unit and warning values come back
 * as typed settings after loadValues. It also checks that the UI listener flags only
 * display-related keys. Settings read preferences only when loadValues runs, so the first test
 * writes every key before calling it.
 */
package com.zalrotra

import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.base.WeatherUnits
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    @get:Rule
    val hilt = HiltAndroidRule(this)

    @Inject lateinit var prefs: Prefs
    @Inject lateinit var appSettings: AppSettings

    @Before
    fun setUp() = hilt.inject()

    @Test
    fun valuesPutThroughPrefsReachTheSettings() {
        prefs.putString("temperatureUnit", "C")
        prefs.putString("windSpeedUnit", "Knots")
        prefs.putString("pressureUnit", "inHg")
        // putInt takes the value first and the key second.
        prefs.putInt(25, "strongWindWarning")
        appSettings.loadValues()
        assertTrue(appSettings.isCelsius)
        assertEquals(WeatherUnits.WindSpeedUnit.knots, appSettings.windSpeedUnit)
        assertEquals(WeatherUnits.PressureUnit.inhg, appSettings.pressureUnit)
        assertEquals(25, appSettings.strongWindWarningAlt)
    }

    @Test
    fun onlyDisplayKeysMarkTheUiChanged() {
        // The listener must be registered before the writes it should notice, and it is removed at
        // the end so that it does not outlive the test.
        appSettings.registerUiListener()
        // A weatherServer change does not count as a UI change.
        prefs.putString("weatherServer", "6")
        assertFalse(appSettings.isUiChanged())
        prefs.putString("visibilityUnit", "km")
        assertTrue(appSettings.isUiChanged())
        appSettings.clearListeners()
    }
}
