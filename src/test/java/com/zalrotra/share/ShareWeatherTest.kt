/*
 * Opens the share screen for location zero, waits until its current conditions and its list of
 * hours or days are drawn, and checks the texts shown. The share button must start a chooser that
 * wraps a PNG stream from the app's content provider, and it must close the screen. The close
 * button only finishes the screen. Once today's hours are cleared, the screen shows only the
 * current conditions and the days.
 */
package com.zalrotra.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.share.weather.ShareWeatherActivity
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareWeatherTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun theCardShowsTheWeatherShareHandsOnAnImageAndCloseFinishes() {
        Prefs(context).putString("temperatureUnit", "c")
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75))
        }
        // Each call builds, starts and shows a new activity for place 0 in daytime. It waits for
        // the content to load, then drains the looper once more so pending posts have run.
        val open = {
            val intent = Intent(context, ShareWeatherActivity::class.java).putExtra("location_index", 0)
                .putExtra("location_is_night", false).putExtra("arg_source", "share_weather_forecast")
            val activity = Robolectric.buildActivity(ShareWeatherActivity::class.java, intent).setup().visible().get()
            // the current conditions shown, and the list of hours or of days filled
            WeatherFixtures.idleUntil {
                activity.findViewById<View>(R.id.content).visibility == View.VISIBLE &&
                    (activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 0
            }
            shadowOf(Looper.getMainLooper()).idle()
            activity
        }
        val activity = open()
        val shown = WeatherFixtures.texts(activity.window.decorView)
        // The expected temperature text is the next hour modulo 24, so at hour 23 it is "0°".
        val hour = WeatherFixtures.nowHour()
        assertTrue(shown.containsAll(listOf("Oslo", "$hour", "°C", "Cloudy", "${(hour + 1) % 24}°")))

        // The chooser is not started at once, so this polls for up to ten seconds, draining the
        // looper on each pass.
        activity.findViewById<View>(R.id.shareButton).performClick()
        var chooser: Intent? = null
        val end = System.currentTimeMillis() + 10_000
        while (chooser == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            chooser = shadowOf(activity).nextStartedActivity
            Thread.sleep(20)
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", share.type)
        // The stream URI must be under the app's own provider authority.
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://com.zalrotra.senseflipclockweather.provider/"))
        assertTrue(activity.isFinishing)

        val other = open()
        other.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(other.isFinishing)

        // a place with days only shows its current conditions and its days
        Locations.getInstance(context)[0].weatherData!!.getDetailedCondition(0).hourlyConditions.clear()
        val daysOnly = open()
        assertTrue(WeatherFixtures.texts(daysOnly.window.decorView).containsAll(listOf("Oslo", "15", "°C", "Cloudy")))
        assertEquals(3, daysOnly.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
