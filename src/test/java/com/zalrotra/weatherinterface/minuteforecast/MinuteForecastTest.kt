/*
 * Checks the minute forecast screen for the location at index 0. While the WeatherStandIn is
 * running, the screen lists 60 minute rows with their rain amount, and the play/pause button flips
 * the view model's isRunning. Once the WeatherStandIn is stopped, a newly opened screen shows its
 * error layout. open waits until the progress bar is no longer visible, which marks the end of
 * loading whether or not data came.
 */
package com.zalrotra.weatherinterface.minuteforecast

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.utilities.Prefs
import com.zalrotra.weatherinterface.R
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.WeatherStandIn

@RunWith(RobolectricTestRunner::class)
class MinuteForecastTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun open(): MinuteForecastActivity {
        val activity = Robolectric.buildActivity(MinuteForecastActivity::class.java, Intent(context, MinuteForecastActivity::class.java).putExtra("locationIndex", 0)).setup().get()
        WeatherFixtures.idleUntil { activity.findViewById<View>(R.id.progressBar).visibility != View.VISIBLE }
        return activity
    }

    @Test
    fun theNextHoursMinutesAreListedWithTheirRainPlayPauseTogglesTheUpdatesAndNoDataShowsTheError() {
        val standIn = WeatherStandIn().start()
        try {
            Prefs(context).putString("server_base_url", standIn.baseUrl)
            // Millimetres, so the rows read e.g. "1.20 mm".
            Prefs(context).putString("precipitationUnit", "mm")
            WeatherFixtures.goOnline(context)
            // The stand-in rains 1.2 mm an hour under the thickest cloud, which moves a degree of latitude a day.
            val latitude = 50.5 + Math.floorMod(4 - LocalDate.now(ZoneOffset.UTC).toEpochDay(), 5L)
            Locations.getInstance(context).myManualLocations.apply {
                clear()
                add(WeatherFixtures.location("Rainy", latitude, 0.0))
            }
            val activity = open()
            val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
            // One row for each minute of the next hour.
            assertEquals(60, list.adapter!!.itemCount)
            // The first row is labelled Now and the next "in 1 min", both at the full 1.20 mm.
            assertEquals(listOf("Now", "1.20 mm"), WeatherFixtures.texts(list.getChildAt(0)))
            assertEquals(listOf("in 1 min", "1.20 mm"), WeatherFixtures.texts(list.getChildAt(1)))
            // Updates are running as soon as the screen opens; each click toggles them.
            assertTrue(activity.viewModel.isRunning.value!!)
            activity.findViewById<View>(R.id.playPauseButton).performClick()
            assertEquals(false, activity.viewModel.isRunning.value)
            activity.findViewById<View>(R.id.playPauseButton).performClick()
            assertEquals(true, activity.viewModel.isRunning.value)
        } finally {
            standIn.stop()
        }
        // With the server gone there is no data: the screen says so.
        assertEquals(View.VISIBLE, open().findViewById<View>(R.id.errorLayout).visibility)
    }
}
