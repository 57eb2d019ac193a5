/*
 * Checks the detail screen's pages, picked by the forecast_type extra, against the weather stored
 * for one manual location from WeatherFixtures. setUp fixes the units and resets the location list
 * before each test. open builds the activity for location 0 and idles the main looper, and page
 * returns every text in its window. Tests that change the stored weather, the default zone or the
 * weatherServer preference do so before a screen is built.
 */
package com.zalrotra.weatherinterface

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.sunmoon.sm.MoonTimes
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.Prefs
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.zalrotra.weather.R
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity
import com.zalrotra.widgets.BarChartWidget
import com.zalrotra.widgets.LineChartWidget
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        // The unit strings decide how the expected texts read, e.g. wind in mph and precipitation
        // in mm; the list is cleared first so the Oslo fixture is the only place and sits at index
        // 0, which every intent here names.
        Prefs(context).putString("temperatureUnit", "c")
        Prefs(context).putString("windSpeedUnit", "mph")
        Prefs(context).putString("precipitationUnit", "mm")
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75))
        }
    }

    private fun page(type: Int): List<String> = WeatherFixtures.texts(open(type).window.decorView)

    private fun open(type: Int): WeatherDetailActivity {
        val activity = Robolectric.buildActivity(
            WeatherDetailActivity::class.java,
            Intent(context, WeatherDetailActivity::class.java).putExtra("forecast_type", type).putExtra("location_index", 0)
        ).setup().visible().get()
        // Work the activity posts to the main looper during setup only runs once the looper is
        // idled, so the texts and chart counts read next depend on this.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }


    @Test
    fun hourlyAndHourlyWindPagesShowTheStoredHoursInTheChosenUnits() {
        // The expected first row uses the current hour as its temperature, which is also how the
        // first plotted chart value is checked below.
        val hour = WeatherFixtures.nowHour()
        val hourly = page(1)
        assertTrue(hourly.containsAll(listOf("${hour}°", "Precipitation: 20% (1 mm)", "Wind: 22.4 mph W", "Wind gusts: 31.1 mph")))

        val wind = page(4)
        assertTrue(wind.containsAll(listOf("22.4 mph W", "Wind gusts: 31.1 mph")))
    }

    @Test
    fun theActivitiesPageListsEachActivityPerStoredDay() {
        // tomorrow's hours are dry and calm from 06:00, today's are all wet and windy
        Locations.getInstance(context)[0].weatherData!!.getDetailedCondition(0).hourlyConditions
            .filter { it.localDate == WeatherFixtures.day(1) && it.localTime >= 6 }.forEach { it.precipitationMM = "0"; it.windSpeedKmph = "10" }
        val activities = page(8)
        assertEquals(listOf("Hiking: no good hour", "Hiking: good from 06:00"), activities.filter { it.startsWith("Hiking") })
        // Rows of both forms are counted together, so the total holds whatever each activity
        // decides for each stored day.
        assertEquals(16, activities.count { it.endsWith(": no good hour") || it.contains(": good from ") })
    }

    @Test
    fun dailyPageShowsTheStoredDaysAndTomorrowStaysLockedForUnpaidUsers() {
        val daily = page(2)
        assertEquals(3, daily.count { it == "20° / 10°" })
        assertTrue(daily.contains("Light rain"))
        // Page 9 is opened on its own; for a user without premium it shows the unlock text.
        assertTrue(page(9).contains("Unlock with premium"))
    }

    @Test
    fun graphPagesChartTheStoredHoursAndDaysAndHideTheActionBarWhenScrolled() {
        val hourly = open(5)
        val temperatures = hourly.findViewById<LineChartWidget>(R.id.tempchart)
        // The charts plot the 48 stored hours minus those before the current hour, e.g. 48 - 14 =
        // 34 points at 14:00, and the wind bars must match that count.
        val hours = 48 - WeatherFixtures.nowHour()
        assertEquals(hours, temperatures.pointCount)
        assertEquals(hours, hourly.findViewById<BarChartWidget>(R.id.windchart).barCount)
        // Reads the widget's private field first by reflection to check the first plotted value.
        val values = LineChartWidget::class.java.getDeclaredField("first").apply { isAccessible = true }.get(temperatures) as Array<*>
        assertEquals(WeatherFixtures.nowHour().toFloat(), values[0])
        assertTrue(WeatherFixtures.texts(hourly.window.decorView).containsAll(listOf("Temperature (°C)", "Wind speed (mph)")))

        val scroll = hourly.findViewById<ScrollView>(R.id.sv_graphscrollview)
        scroll.scrollTo(0, 100)
        // The action bar is checked after each touch event rather than after the scroll, so the
        // screen is expected to act on the event using the scroll position set just before it.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5f, 5f, 0))
        assertFalse(hourly.supportActionBar!!.isShowing)
        scroll.scrollTo(0, 0)
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertTrue(hourly.supportActionBar!!.isShowing)

        // Page 6 charts one point per stored day.
        assertEquals(3, open(6).findViewById<LineChartWidget>(R.id.temp_graph).pointCount)
    }

    @Test
    fun moonPageListsTheFreeDaysAndItsSeeMoreRowOpensPremiumForUnpaidUsers() {
        // a place a day ahead of the device (26 hours): the page gives the place's date and the rise
        // of its day (as MoonTimes finds it where the device is in the place's zone), in its zone
        val zone = TimeZone.getTimeZone("GMT+14:00")
        Locations.getInstance(context)[0].timezone = "GMT+14:00"
        val device = TimeZone.getDefault()
        // The default zone is changed only while the page is built and is put back in finally,
        // even if opening throws, so later tests keep the device zone.
        val moon = try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"))
            open(7)
        } finally {
            TimeZone.setDefault(device)
        }
        val shown = WeatherFixtures.texts(moon.window.decorView)
        // The expected date uses the app's daily date pattern, formatted in the place's zone
        // rather than the device's.
        val date = SimpleDateFormat(ApplicationUtilities.getDailyForecastDateFormat(Prefs(context))).apply { timeZone = zone }.format(Date())
        assertTrue(shown.toString(), shown.any { it.endsWith(" $date") })
        assertEquals(date, moon.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<TextView>(R.id.txtDate).text.toString())
        val expected = try {
            TimeZone.setDefault(zone)
            (0..1).firstNotNullOf { MoonTimes.computeMoonTimes(Date(System.currentTimeMillis() + it * 86_400_000L), 59.91, 10.75).rise }
        } finally {
            TimeZone.setDefault(device)
        }
        assertEquals(SimpleDateFormat("h:mm a", Locale.US).apply { timeZone = zone }.format(expected), shown[shown.indexOf("Moonrise") + 1])

        val list = moon.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(7, list.adapter!!.itemCount)
        // The list holds seven rows; scrolling to the last one and laying out again binds that
        // row, so its button can be found and clicked.
        list.scrollToPosition(6)
        shadowOf(Looper.getMainLooper()).idle()
        list.layout(0, 0, list.width, list.height)
        moon.findViewById<View>(R.id.moonPhasesTryForFree).performClick()
        val next = shadowOf(moon).nextStartedActivity
        assertEquals(PremiumActivity::class.java.name, next.component!!.className)
        assertEquals("moon_phases", next.getStringExtra("source_action"))
    }

    @Test
    fun oneDayScreenShowsTheStoredDayAsTheDailyCardOpensIt() {
        val shown = {
            val extras = Intent(context, WeatherFutureForecastActivity::class.java).putExtra("location_index", 0).putExtra("forecast_day", 1)
            val activity = Robolectric.buildActivity(WeatherFutureForecastActivity::class.java, extras).setup().visible().get()
            shadowOf(Looper.getMainLooper()).idle()
            WeatherFixtures.texts(activity.window.decorView)
        }
        // The expected date drops the first two characters of day(1) and puts a slash after the
        // next two.
        val date = WeatherFixtures.day(1).let { it.substring(2, 4) + "/" + it.substring(4) }
        assertTrue(shown().any { it.endsWith(" $date") })
        assertTrue(shown().containsAll(listOf("Oslo", "20°", "10°", "Light rain", "22.4 mph", "70%", "Precipitation: 40% (2.54 mm)")))
        // NWS days give a probability and no amount; OpenWeatherMap's XML days give both
        Prefs(context).putString("weatherServer", "2")
        assertTrue(shown().contains("Precipitation: 40%"))
        Prefs(context).putString("weatherServer", "11")
        assertTrue(shown().contains("Precipitation: 40% (2.54 mm)"))
        // One Call stores a hundred times its probability as a float; the screen gives a whole percent
        Prefs(context).putString("weatherServer", "12")
        Locations.getInstance(context)[0].weatherData!!.getForecastCondition(1).precipitationProb = "60.000004"
        assertTrue(shown().contains("Precipitation: 60% (2.54 mm)"))
    }
}
