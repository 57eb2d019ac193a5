/*
 * Checks the main forecast screen's cards: air quality, activities, comfort, next hour and the
 * hurricane tracker. It also checks that a paid user's gradient background is drawn. Hilt supplies
 * the app's objects, together with an IABUtils whose subscription answer follows the paid field.
 * Each test puts one location into Locations, opens WeatherForecastActivity through page or
 * screen, and reads a card's visible texts by walking the view tree. Because the data arrives in
 * the background, card waits until a readiness predicate holds. Stopping the WeatherStandIn in the
 * middle of a test shows a card's no-data state. tearDown destroys every opened screen before
 * stopping the WeatherStandIn.
 */
package com.zalrotra.weatherinterface

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import com.zalrotra.WeatherFixtures
import com.zalrotra.airquality.domain.LoadAirQualityForecastUseCase
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.domain.base.getOrNull
import com.zalrotra.iab.IABUtils
import com.zalrotra.skinning.weatherbackgrounds.WeatherBackgroundSelectionActivity
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import com.zalrotra.weatherinterface.minuteforecast.MinuteForecastActivity
import dagger.hilt.android.testing.BindValue
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.WeatherStandIn

/** The main page's air-quality, activities, comfort, minute and hurricane cards, with the stand-in in-process, and a paid user's gradient background. */
@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class MainPageCardsTest {
    @get:Rule
    val hilt = HiltAndroidRule(this)

    @Inject lateinit var context: Context
    @Inject lateinit var prefs: Prefs
    @Inject lateinit var loadAirQuality: LoadAirQualityForecastUseCase

    /**
     * Read on every isSubscribed call, so a test can flip it between screens and screens opened
     * afterwards see the new state.
     */
    private var paid = false

    @BindValue @JvmField
    val iabUtils: IABUtils = object : IABUtils() {
        override val isSubscribed: Boolean get() = paid
    }

    private val standIn = WeatherStandIn().start()

    /** The screens a test opened, closed after it so that none outlives its locations. */
    private val screens = ArrayList<ActivityController<WeatherForecastActivity>>()

    @Before
    fun setUp() {
        // Must come first: context, prefs and loadAirQuality are not set until injection.
        hilt.inject()
        // as the app's own Application does at its start
        FirebaseApp.initializeApp(context)
        // Celsius units are what the expected texts below assume, e.g. "Dew point: 7°".
        prefs.putBoolean("locationInitialized", true)
        prefs.putString("temperatureUnit", "c")
        prefs.putString("server_base_url", standIn.baseUrl)
        WeatherFixtures.goOnline(context)
    }

    @After
    fun tearDown() {
        // runCatching stops one screen that fails to close from skipping the rest and the stop
        // call after it.
        screens.forEach { runCatching { it.pause().stop().destroy() } }
        standIn.stop()
    }

    /** The main page showing only [location], as the launcher opens it. */
    private fun page(location: MyManualLocation): View = screen(location).window.decorView

    private fun screen(location: MyManualLocation): WeatherForecastActivity {
        // Locations is a shared instance, so it is cleared before adding; the screen then sees
        // only the given location, at index 0.
        Locations.getInstance(context).myManualLocations.apply { clear(); add(location) }
        return WeatherFixtures.openForecastScreen(Intent(context, WeatherForecastActivity::class.java)).also { screens += it }.get()
    }

    /** The texts on screen under [view], in layout order. */
    private fun shown(view: View): List<String> = when {
        // Hidden views and their children add nothing, so a card's list holds only what a user
        // would see.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        // Children are walked in index order, which gives the layout order the assertions rely on,
        // e.g. a card's title before its rows.
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of the card titled [title] once [ready] holds for them. */
    private fun card(page: View, title: String, ready: (List<String>) -> Boolean = { true }): List<String> {
        val cards = page.findViewById<ViewGroup>(R.id.primaryHolder)
        // A lambda, so each call reads the cards afresh; first throws if no card shows the title,
        // which fails the test.
        val texts = { (0 until cards.childCount).map { shown(cards.getChildAt(it)) }.first { title in it } }
        WeatherFixtures.idleUntil { ready(texts()) }
        // Read once more after the wait, so the returned list is at least as recent as the one the
        // predicate accepted.
        return texts()
    }

    /**
     * These getters build a new location on every use, so changes made to one madrid's weather
     * never reach the next one.
     */
    private val oslo get() = WeatherFixtures.location("Oslo", 59.91, 10.75)
    private val madrid get() = WeatherFixtures.location("Madrid", 40.42, -3.70)

    @Test
    fun airQualityShowsThePurchaseButtonUnpaidAndTheLocationsIndexPaid() {
        val locked = page(oslo)
        // Unpaid: the purchase button is shown and the card says "No data" instead of an index.
        assertTrue(locked.findViewById<View>(R.id.aqi_purchase).isShown)
        assertTrue("No data" in card(locked, "Air quality"))

        // Pages opened from here on see a subscribed user through isSubscribed.
        paid = true
        fun overall(location: MyManualLocation): String {
            // The expected index is computed by loadAirQuality from the same WeatherStandIn, so no
            // number is fixed in the test; Oslo and Madrid must differ to show that the card
            // follows its location.
            val expected = runBlocking { loadAirQuality(location).getOrNull()!!.first().overall.aqi.toString() }
            val shown = page(location).findViewById<TextView>(R.id.aqi_current)
            WeatherFixtures.idleUntil { shown.text.isNotEmpty() }
            assertEquals(expected, shown.text.toString())
            return expected
        }
        assertNotEquals(overall(oslo), overall(madrid))

        // With the WeatherStandIn stopped, a newly opened page cannot load air quality.
        standIn.stop()
        val offline = page(oslo)
        // A fixed wait of 25 rounds of 40 ms, about one second, lets the failed load reach the
        // main thread before no_data is checked.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(40) }
        assertTrue(offline.findViewById<View>(R.id.no_data).isShown)
    }

    @Test
    fun activitiesTellTheFirstGoodHourLeftToday() {
        // Oslo's default data has no good hiking hour left today.
        assertTrue("Hiking: no good hour" in card(page(oslo), "Activities"))
        val calm = madrid.apply {
            // No rain and a 5 km/h wind in every hour of the first day make the current hour good,
            // so the text names nowHour; e.g. 14 gives "good from 14:00".
            weatherData!!.getDetailedCondition(0).hourlyConditions.forEach { it.precipitationMM = "0"; it.windSpeedKmph = "5" }
        }
        assertTrue(String.format("Hiking: good from %02d:00", WeatherFixtures.nowHour()) in card(page(calm), "Activities"))
    }

    @Test
    fun comfortShowsTheCurrentHumidityDewPointAndFeelsLike() {
        assertTrue(card(page(oslo), "Comfort").containsAll(listOf("Humidity: 60%", "Dew point: 7°")))
        // Because madrid is rebuilt on each access, humid starts from the default data with only
        // these two values changed.
        val humid = madrid.apply { weatherData!!.currentCondition.apply { humidity = "85"; dewPointCelsius = "12" } }
        assertTrue(card(page(humid), "Comfort").containsAll(listOf("Humidity: 85%", "Dew point: 12°")))
        // A fresh madrid with empty humidity makes the whole card fall back to "No data".
        val none = madrid.apply { weatherData!!.currentCondition.humidity = "" }
        assertTrue("No data" in card(page(none), "Comfort"))
    }

    @Test
    fun theMinuteCardShowsTheNextHourAndItsTapOpensTheMinuteForecast() {
        val activity = screen(oslo)
        // The predicate waits until the card holds more than its title, meaning data or a message
        // has arrived.
        val minutes = card(activity.window.decorView, "Next hour") { it.size > 1 }
        // Either a dry hour message or five entries is accepted; on failure the list is printed.
        assertTrue(minutes.toString(), minutes.contains("No precipitation in the next hour") || minutes.size == 5)
        val cards = activity.findViewById<ViewGroup>(R.id.primaryHolder)
        (0 until cards.childCount).map { cards.getChildAt(it) }.first { "Next hour" in shown(it) }.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(MinuteForecastActivity::class.java.name, opened.component!!.className)
        // The only location is at index 0, and that index is what the minute screen is given.
        assertEquals(0, opened.getIntExtra("locationIndex", -1))
        assertEquals(7, opened.getIntExtra("conditionId", 0))

        // the times are the place's, in the chosen 24-hour form: a rainy one of five squares side by side, far from the device's zone
        prefs.putBoolean("display24HourTime", true)
        // The expected time is formatted in the place's own zone rather than the device's, and in
        // 24-hour form to match display24HourTime.
        val time = SimpleDateFormat("HH:mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("Australia/Hobart") }
        // Hobart is shifted east by 0 to 4 degrees and the first card with five entries is kept;
        // the sequence is lazy, so later shifts load only if needed, and first throws if none of
        // them gives five.
        val rainy = (0..4).asSequence().map { shift ->
            card(page(WeatherFixtures.location("Hobart", -42.88, 147.33 + shift).apply { timezone = "Australia/Hobart" }), "Next hour") { it.size > 1 }
        }.first { it.size == 5 }
        val now = System.currentTimeMillis()
        // The first row after the title begins with its time before a two-space gap; it must match
        // this minute or the one before, in case a minute boundary passes during the test.
        assertTrue(rainy[1], listOf(now, now - 60_000).any { rainy[1].substringBefore("  ") == time.format(Date(it)) })

        standIn.stop()
        // With the WeatherStandIn stopped, the card shows its no-data message.
        assertTrue("No minute forecast for this place." in card(page(oslo), "Next hour") { it.size > 1 })
    }

    @Test
    fun aPaidUsersGradientBackgroundIsDrawnAsAGradient() {
        // Set before the picker opens, so the picker already sees a subscribed user.
        paid = true
        val picker = Robolectric.buildActivity(WeatherBackgroundSelectionActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val grid = picker.findViewById<RecyclerView>(R.id.recycler_view)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { "Gradient" in WeatherFixtures.texts(it) }.findViewById<View>(R.id.itemText).performClick()
        assertTrue(picker.isFinishing)
        // A forecast screen opened after the pick draws its background as a GradientDrawable.
        assertTrue(screen(oslo).findViewById<ImageView>(R.id.background_image).drawable is GradientDrawable)
    }

    @Test
    fun theHurricaneCardListsTheStormsWithTheirDistanceFromTheLocation() {
        // drop(1) removes the card's title, leaving one row per storm.
        val fromOslo = card(page(oslo), "Hurricane tracker") { it.size > 1 }.drop(1)
        val fromMadrid = card(page(madrid), "Hurricane tracker") { it.size > 1 }.drop(1)
        assertEquals(2, fromOslo.size)
        // Each row ends with a distance from the location, so Oslo's rows and Madrid's rows
        // differ.
        assertTrue(fromOslo.all { it.endsWith(" km away") })
        assertNotEquals(fromOslo, fromMadrid)

        standIn.stop()
        // Here the predicate waits for the message itself rather than for a second entry.
        assertTrue("No active storms" in card(page(oslo), "Hurricane tracker") { "No active storms" in it })
    }
}
