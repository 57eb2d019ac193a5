package com.zalrotra.weatherinterface

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.utilities.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailScreenTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        Prefs(context).putString("temperatureUnit", "c")
        Prefs(context).putString("windSpeedUnit", "mph")
        Prefs(context).putString("precipitationUnit", "mm")
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75))
        }
    }

    private fun page(type: Int): List<String> {
        val activity = Robolectric.buildActivity(
            WeatherDetailActivity::class.java,
            Intent(context, WeatherDetailActivity::class.java).putExtra("forecast_type", type).putExtra("location_index", 0)
        ).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        return WeatherFixtures.texts(activity.window.decorView)
    }


    @Test
    fun hourlyAndHourlyWindPagesShowTheStoredHoursInTheChosenUnits() {
        val hour = WeatherFixtures.nowHour()
        val hourly = page(1)
        assertTrue(hourly.containsAll(listOf("${hour}°C", "Precipitation: 20% (1 mm)", "Wind: 22.4 mph W", "Wind gusts: 31.1 mph")))

        val wind = page(4)
        assertTrue(wind.containsAll(listOf("22.4 mph W", "Wind gusts: 31.1 mph")))
    }

    @Test
    fun dailyPageShowsTheStoredDaysAndTomorrowStaysLockedForUnpaidUsers() {
        val daily = page(2)
        assertEquals(3, daily.count { it == "20° / 10°" })
        assertTrue(daily.contains("Light rain"))
        assertTrue(page(9).contains("Unlock with premium"))
    }
}
