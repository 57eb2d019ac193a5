/*
 * Exercises the first-location screen against a WeatherStandIn whose baseUrl is written into
 * server_base_url before each test, with the device marked online. Searching for a city shows the
 * matches in a dialog; picking one stores it as the first location, sets locationInitialized and
 * opens the forecast. A blank search only shows a toast. Each test opens its own screen with the
 * launch_weather_forecast extra, and tearDown stops the WeatherStandIn after every test.
 */
package com.zalrotra.weatherinterface

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.WeatherStandIn

@RunWith(RobolectricTestRunner::class)
class LocationSetupTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = Prefs(context)
    /**
     * Started when the test object is built, so it is already running when setUp copies its
     * baseUrl.
     */
    private val standIn = WeatherStandIn().start()

    @Before
    fun setUp() {
        prefs.putString("server_base_url", standIn.baseUrl)
        // the device is online
        WeatherFixtures.goOnline(context)
    }

    @After
    fun tearDown() = standIn.stop()

    /**
     * The pick test relies on this launch_weather_forecast extra when it expects the forecast
     * screen to open afterwards.
     */
    private fun screen() = Robolectric.buildActivity(
        LocationSetupActivity::class.java,
        Intent(context, LocationSetupActivity::class.java).putExtra("launch_weather_forecast", "1")
    ).setup().get()

    private fun search(activity: LocationSetupActivity, text: String) {
        activity.findViewById<EditText>(R.id.txt_locationName).setText(text)
        activity.findViewById<Button>(R.id.btn_search).performClick()
    }

    /**
     * The condition is asserted again after idleUntil, so the test fails here if the wait ended
     * without the condition holding.
     */
    private fun waitFor(condition: () -> Boolean) {
        WeatherFixtures.idleUntil { condition() }
        assertTrue(condition())
    }

    @Test
    fun pickingAFoundCitySavesItAndOpensTheForecast() {
        val activity = screen()
        search(activity, "Paris")
        waitFor { activity.alertDialog?.isShowing == true }
        val rows = activity.alertDialog!!.listView.adapter
        assertTrue(rows.count > 0)
        // The row's text is kept so it can be compared with the saved location's full name.
        val picked = rows.getItem(0).toString()

        shadowOf(activity.alertDialog!!).clickOnItem(0)
        // locationInitialized turning true marks that the pick has been saved; the location list
        // is read only after that.
        waitFor { prefs.getBoolean("locationInitialized", false) }

        assertEquals(picked, Locations.getInstance(context)[0].fullLocationName)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(WeatherForecastActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun anEmptySearchShowsTheMessageInsteadOfResults() {
        val activity = screen()
        // Spaces alone count as an empty name: the screen shows the enter_location_name toast and
        // opens no dialog.
        search(activity, "   ")
        assertEquals(context.getString(R.string.enter_location_name), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.alertDialog?.isShowing == true)
    }
}
