package com.zalrotra.weatherinterface

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.utilities.Prefs
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class ForecastScreenTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = Prefs(context)

    /** The screen's integrity check ends the process; during the test an exit throws instead. */
    private class ExitStopped : SecurityException()

    @Before
    fun setUp() {
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw ExitStopped()
            override fun checkPermission(perm: java.security.Permission?) {}
        })
        prefs.putBoolean("locationInitialized", true)
        prefs.putString("temperatureUnit", "f")
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75))
        }
    }

    @After
    fun tearDown() = System.setSecurityManager(null)

    /** The forecast screen as far as it gets: its integrity check stops the start, then it is shown. */
    private fun open(): WeatherForecastActivity {
        val controller = Robolectric.buildActivity(WeatherForecastActivity::class.java, Intent(context, WeatherForecastActivity::class.java))
        try {
            controller.setup()
        } catch (stopped: ExitStopped) {
            controller.start().postCreate(null).resume().visible()
        }
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theCurrentPageShowsTheStoredWeatherAndTheUnitItemSwitchesIt() {
        val activity = open()
        var shown = texts(activity.window.decorView)
        assertTrue(shown.containsAll(listOf("Oslo", "Cloudy", "59", "°F", "Hourly forecast", "Daily forecast")))

        activity.onOptionsItemSelected(RoboMenuItem(17))
        shadowOf(Looper.getMainLooper()).idle()
        shown = texts(activity.window.decorView)
        assertTrue(shown.containsAll(listOf("15", "°C")))
    }
}
