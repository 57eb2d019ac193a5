/*
 * Places every home-screen widget size through WeatherFixtures.placeWidget and checks what the
 * resulting views show and do, with Robolectric running the app and Hilt supplying the context,
 * prefs and worker factory. setUp must run hilt.inject() before anything reads the injected
 * fields. It then points WorkManager at the Hilt worker factory and resets the stored places to
 * Oslo and Bergen. Each placement takes the next widget id from nextId, so later steps address
 * widgets by the order they were placed. Taps go through the views' click handlers, and the main
 * looper is drained before the started activity or toast is read.
 */
package com.zalrotra.senseflipclockweather.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.AlarmClock
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView
import android.view.View
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.senseflipclockweather.Widget
import com.zalrotra.senseflipclockweather.Widget_3x2
import com.zalrotra.senseflipclockweather.Widget_4x1
import com.zalrotra.senseflipclockweather.Widget_4x2_FullHeight
import com.zalrotra.senseflipclockweather.Widget_4x2_center
import com.zalrotra.senseflipclockweather.Widget_4x3
import com.zalrotra.senseflipclockweather.Widget_5x2
import com.zalrotra.senseflipclockweather.Widget_5x3
import com.zalrotra.utilities.Prefs
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.senseflipclockweather.preferences.PreferencesActivity
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.SaveWidgetSkinUseCase
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.WidgetSkin
import com.zalrotra.weatherinterface.launcher.LauncherActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @get:Rule
    val hilt = HiltAndroidRule(this)

    @Inject lateinit var context: Context
    @Inject lateinit var prefs: Prefs
    @Inject lateinit var workerFactory: HiltWorkerFactory

    /**
     * Widget id handed to the next placement. JUnit builds a fresh instance for each test, so
     * every test starts at 1: its first widget is id 1 and its second id 2.
     */
    private var nextId = 1

    @Before
    fun setUp() {
        hilt.inject()
        // The synchronous executor makes any work that widget updates enqueue run inline, and the
        // Hilt factory lets that work get its injected dependencies.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setWorkerFactory(workerFactory).setExecutor(SynchronousExecutor()).build())
        prefs.putString("temperatureUnit", "c")
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75, days = 7))
            // Bergen's daily highs are raised to 25, so a widget showing it reads "25°/10°"
            // against Oslo's "20°/10°"; later checks tell the two places apart this way.
            add(WeatherFixtures.location("Bergen", 60.39, 5.32, days = 7).apply { weatherData!!.forecastConditions.forEach { it.tempMaxCelsius = 25f } })
        }
    }

    @Inject lateinit var saveSkin: SaveWidgetSkinUseCase

    /**
     * Each call uses nextId and then bumps it, so the order of place calls fixes which id each
     * widget gets.
     */
    private fun place(provider: Class<out WidgetBase>) = WeatherFixtures.placeWidget(context, provider, nextId++)

    /**
     * Maps every widget provider to a size number; only 43 and 53 are treated below as the tall
     * sizes, with the five-day row and the taller backdrop.
     */
    private val sizes = mapOf(
        Widget::class.java to 42, Widget_3x2::class.java to 32, Widget_4x1::class.java to 41, Widget_4x2_center::class.java to 421,
        Widget_4x2_FullHeight::class.java to 422, Widget_4x3::class.java to 43, Widget_5x2::class.java to 52, Widget_5x3::class.java to 53,
    )

    @Test
    fun eachSizeDrawsTheClockAndTheStoredWeather() {
        // Lists the package's receivers for the widget-update action with their meta-data and
        // keeps those whose provider meta-data is set. The check below then fails if the manifest
        // gains or loses a provider that sizes does not cover.
        val declared = context.packageManager.queryBroadcastReceivers(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName), PackageManager.GET_META_DATA)
            .filter { it.activityInfo.metaData?.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER) != 0 }.map { it.activityInfo.name }
        assertEquals(sizes.keys.map { it.name }.toSet(), declared.toSet())

        for ((provider, size) in sizes) {
            val widget = place(provider)
            // The minutes clock formats with "mm" alone even in 12-hour mode, so it never shows
            // the hour or an AM/PM marker.
            assertEquals("mm", widget.findViewById<TextClock>(R.id.minutes).format12Hour)
            assertTrue(provider.simpleName, WeatherFixtures.texts(widget).containsAll(listOf("Oslo", "Cloudy", "15°", "20°", "10°")))
            // the default skin's backdrop, the tall one for the tall sizes
            val backdrop = widget.findViewById<ImageView>(R.id.imgBackDrop).drawable?.let { shadowOf(it).createdFromResId }
            assertEquals(provider.simpleName, if (size == 43 || size == 53) R.drawable.lp_back_01_x3 else R.drawable.lp_back_01, backdrop)
            // its black digits and AM/PM on a light flap
            assertTrue(WeatherFixtures.contrast(widget.findViewById<TextView>(R.id.hours).currentTextColor, widget.findViewById(R.id.imgFlap1)) >= 3)
            // getIdentifier looks up the ids title1 to title5 by name; layouts without those views
            // give null from findViewById, so the non-tall sizes yield five nulls.
            val fiveDays = (1..5).map { widget.findViewById<TextView>(context.resources.getIdentifier("title$it", "id", context.packageName))?.text?.toString() }
            if (size == 43 || size == 53) {
                // Days 1 to 5 of the fixture, so the row starts the day after today rather than
                // with today.
                assertEquals((1..5).map { WeatherFixtures.location("", 0.0, 0.0, days = 7).weatherData.getForecastCondition(it).dayofWeek }, fiveDays)
                assertEquals("20°/10°", widget.findViewById<TextView>(R.id.tMax1).text.toString())
            } else {
                assertEquals(List(5) { null }, fiveDays)
            }
        }

        // four stored days: the 5x3 row draws the three after today and leaves the other cells empty, and a widget updated after it is drawn too
        val fourDays = WeatherFixtures.weatherData(days = 4)
        // A four-day forecast leaves only days 1 to 3 after today, so cells 4 and 5 have nothing
        // to show.
        Locations.getInstance(context)[0].weatherData = fourDays
        val short = place(Widget_5x3::class.java)
        val cells = (1..5).map { short.findViewById<TextView>(context.resources.getIdentifier("title$it", "id", context.packageName)) }
        assertEquals((1..3).map { fourDays.getForecastCondition(it).dayofWeek }, cells.take(3).map { it.text.toString() })
        assertEquals(listOf(View.GONE, View.GONE), cells.drop(3).map { it.visibility })
        // A widget placed after the short one must still draw, so a short forecast does not stop
        // later updates.
        assertTrue("Oslo" in WeatherFixtures.texts(place(Widget_4x1::class.java)))

        // a place shown in its own time: its AM/PM and weekday tick in the zones of its hours and date
        prefs.putBoolean("displayLocationTime", true)
        // With displayLocationTime on, the place's own zone is used; GMT+14:00 differs from the
        // runner's zone, so a clock left on the device zone would not match.
        Locations.getInstance(context)[0].timezone = "GMT+14:00"
        val abroad = place(Widget::class.java)
        val zone = { id: Int -> abroad.findViewById<TextClock>(id).timeZone }
        assertEquals("GMT+14:00", zone(R.id.hours))
        assertEquals(zone(R.id.hours), zone(R.id.ampm))
        assertEquals(zone(R.id.date), zone(R.id.weekDay))
    }

    @Test
    fun tapsDoWhatTheReceiverSays() {
        // Placed first and second, these get ids 1 and 2; the updates below target id 2 because
        // that is the 5x3 widget.
        val widget = place(Widget::class.java)
        val fiveDays = place(Widget_5x3::class.java)
        assertEquals("20°/10°", fiveDays.findViewById<TextView>(R.id.tMax1).text.toString())
        val app = shadowOf(context as Application)
        // Clicks a view of the first widget, drains the main looper so the pending intent is
        // delivered, and returns the next started activity, or null if none was started.
        fun tap(view: Int): Intent? {
            widget.findViewById<View>(view).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return app.nextStartedActivity
        }
        // By default the hours open the system alarm list; the three prefs below switch this to an
        // explicit component of the chosen clock app.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, tap(R.id.hours)!!.action)
        assertEquals(PreferencesActivity::class.java.name, tap(R.id.minutes)!!.component!!.className)
        prefs.putBoolean("useDefaultAlarmApplication", false)
        prefs.putString("hourClickPackageName", "com.example.clock")
        prefs.putString("hourClickClassName", "com.example.clock.Main")
        assertEquals(ComponentName("com.example.clock", "com.example.clock.Main"), tap(R.id.hours)!!.component)

        // cycling the 5x3 widget to the second place draws that place, its 5-day row included (the update is
        // handed to the widget's own provider, as the system does; Robolectric hands it to every provider)
        fiveDays.findViewById<View>(R.id.locationChangeHotspot).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The hotspot moves the location index held by the WidgetHelper singleton from 0 to 1, the
        // second of the two places.
        assertEquals(1, WidgetHelper.instance().locationIndex)
        Widget_5x3().onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(2)))
        // awaitWidget polls widget 2 until it shows Bergen and its raised high in the first day
        // cell.
        WeatherFixtures.awaitWidget(context, 2) { "Bergen" in WeatherFixtures.texts(it) && it.findViewById<TextView>(R.id.tMax1)?.text?.toString() == "25°/10°" }

        // getIntExtra defaults to 0 here, so the checks for 1 fail if either extra is missing.
        val forecast = tap(R.id.imgWeather)!!
        assertEquals(LauncherActivity::class.java.name, forecast.component!!.className)
        assertEquals(1, forecast.getIntExtra("forecast_type", 0))
        assertEquals(1, forecast.getIntExtra("location_index", 0))

        // Bergen deleted in Manage locations: the next update goes back to the first place
        Locations.getInstance(context).myManualLocations.removeAt(1)
        Widget_5x3().onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(2)))
        WeatherFixtures.awaitWidget(context, 2) { "Oslo" in WeatherFixtures.texts(it) && it.findViewById<TextView>(R.id.tMax1)?.text?.toString() == "20°/10°" }

        // With a null active network the app sees no connection, so the temperature tap shows the
        // no-connectivity toast.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        tap(R.id.temp)
        assertEquals(context.getString(R.string.nointernetconnectivity), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSavedSkinIsDrawnByTheNextUpdateAndSkinsFrom31KeepTheirOwnKeys() = runBlocking {
        saveSkin(WidgetSkin(themeId = 2, backgroundImage = "flip_black_00", locationColor = Color.BLUE))
        saveSkin(WidgetSkin(themeId = 31, locationColor = Color.RED))
        // Prefs.putInt takes the value first and the key second. The keys end in the widget id, so
        // widget 1 uses theme 2 and widget 2 uses theme 31.
        prefs.putInt(2, "WIDGET_SKIN_ID_1")
        prefs.putInt(31, "WIDGET_SKIN_ID_2")

        val builtIn = place(Widget::class.java)
        assertEquals(Color.BLUE, builtIn.findViewById<TextView>(R.id.location).currentTextColor)
        // Theme 2's backgroundImage name resolves to the drawable of the same name.
        assertEquals(R.drawable.flip_black_00, shadowOf(builtIn.findViewById<ImageView>(R.id.imgBackDrop).drawable).createdFromResId)
        assertEquals(Color.RED, place(Widget::class.java).findViewById<TextView>(R.id.location).currentTextColor)
    }
}
