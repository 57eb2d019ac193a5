/*
 * Opens the main forecast screen under Robolectric on one fixture location in Fahrenheit. It
 * checks what the screen shows, which screens its taps, menu items and drawer items start, and how
 * the pickers' choices are drawn. setUp installs a SecurityManager whose exit check throws, so an
 * exit fails the test instead of ending the JVM; tearDown removes it and closes every controller
 * recorded in screens. Tests read results from the texts of the decor view, the next started
 * activity, stored preferences and the Locations singleton, and idle the main looper after each
 * action.
 */
package com.zalrotra.weatherinterface

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.zalrotra.widgets.WidgetsPreviewActivity
import com.zalrotra.ads.RemoveAdsPopupActivity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.WeatherFixtures
import android.app.Application
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.zalrotra.senseflipclockweather.App
import com.zalrotra.senseflipclockweather.Widget
import com.zalrotra.senseflipclockweather.receivers.WidgetBroadcastReceiver
import com.zalrotra.senseflipclockweather.widget.WidgetHelper
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weatherinterface.launcher.LauncherActivity
import com.zalrotra.widgets.LineChartWidget
import com.zalrotra.senseflipclockweather.preferences.PreferencesActivity
import com.zalrotra.skinning.weatherbackgrounds.WeatherBackgroundSelectionActivity
import com.zalrotra.skinning.weathericons.WeatherIconsThemeSelectionActivity
import com.zalrotra.weatherinterface.managelocations.ManageLocationsActivity
import com.zalrotra.weatherinterface.mylocation.MyLocationActivity
import com.zalrotra.common.location.Locations
import com.zalrotra.utilities.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity
import com.zalrotra.weatherinterface.R
import com.zalrotra.skinning.weatherlayout.WeatherLayoutSelectionActivity
import com.zalrotra.utilities.WeatherImages
import com.zalrotra.services.LiveWallpaperService
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import standin.WeatherStandIn

@RunWith(RobolectricTestRunner::class)
class ForecastScreenTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Values written through it before open are the ones the screens are expected to read.
     */
    private val prefs = Prefs(context)

    /** The screens a test opened, closed after it so that none outlives its locations. */
    private val screens = ArrayList<ActivityController<WeatherForecastActivity>>()

    /** The screen's integrity check ends the process; during the test an exit throws instead. */
    private class ExitStopped : SecurityException()

    @Before
    fun setUp() {
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw ExitStopped()
            // Left empty so that no permission check other than exit throws while the manager is
            // installed.
            override fun checkPermission(perm: java.security.Permission?) {}
        })
        // The list is cleared and refilled in every setUp, so index 0 is Oslo at the start of each
        // test.
        prefs.putBoolean("locationInitialized", true)
        prefs.putString("temperatureUnit", "f")
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75))
        }
    }

    @After
    fun tearDown() {
        System.setSecurityManager(null)
        // The manager is removed first; runCatching lets every recorded screen be closed even if
        // one of them throws while closing.
        screens.forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** The forecast screen as far as it gets (WeatherFixtures.openForecastScreen). */
    private fun open(intent: Intent = Intent(context, WeatherForecastActivity::class.java)): WeatherForecastActivity =
        WeatherFixtures.openForecastScreen(intent).also { screens += it }.get()


    @Test
    fun theCurrentPageShowsTheStoredWeatherAndTheUnitItemSwitchesIt() {
        prefs.putBoolean("weather_toolbar", true)
        val activity = open()
        var shown = WeatherFixtures.texts(activity.window.decorView)
        assertTrue(shown.containsAll(listOf("Oslo", "Cloudy", "59", "°F", "Hourly forecast", "Daily forecast", "UV index", "Wind")))
        val hours = activity.findViewById<LineChartWidget>(R.id.cwf_card_forecastHourlyCardGraph)
        assertTrue(hours.isShown)
        assertEquals(12, hours.labelValues.size)

        // The unit item's result is checked by conversion: 59 °F becomes (59 - 32) × 5 / 9 = 15
        // °C.
        activity.onOptionsItemSelected(RoboMenuItem(17))
        shadowOf(Looper.getMainLooper()).idle()
        shown = WeatherFixtures.texts(activity.window.decorView)
        assertTrue(shown.containsAll(listOf("15", "°C")))

        // a tap on the daily chart gives One Call's stored "60.000004" as a whole percent, as the card's labels do
        prefs.putString("weatherServer", "12")
        Locations.getInstance(context)[0].weatherData!!.forecastConditions.forEach { it.precipitationProb = "60.000004" }
        val oneCall = open()
        // The point listener is nullable, so the !! fails the test if the card set none; calling
        // it with point 0 shows a dialog fragment tagged FragmentForecastData.
        oneCall.findViewById<LineChartWidget>(R.id.cwf_card_forecastDailyCardGraph).onPointClickListener!!(0)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (oneCall.supportFragmentManager.findFragmentByTag("FragmentForecastData") as DialogFragment).dialog!!
        assertTrue(WeatherFixtures.texts(dialog.window!!.decorView).any { it.endsWith("\nPrecipitation: 60%") })
    }

    @Test
    fun tapsOnTheCurrentPageOpenItsForecastPagesAndADayRowOpensThatDay() {
        prefs.putBoolean("freshInstallation", false)
        prefs.putBoolean("weather_toolbar", false)
        val activity = open()
        fun tap(view: View): Intent {
            view.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(activity).nextStartedActivity
        }
        // Maps each view to the forecast_type the detail screen must receive, e.g. tempTextView to
        // 5. getIntExtra defaults to 0, so a tap that omits the extra fails the check.
        val pages = mapOf(R.id.mainLayout to 3, R.id.conditionImageView to 3, R.id.snippetTextView to 4, R.id.tempTextView to 5,
            R.id.detailedTempTextView to 5, R.id.hourlyImageView to 6, R.id.nextImageView to 7, R.id.prevImageView to 2,
            R.id.warningsImageView to 8, R.id.addImageView to 9)
        for ((view, page) in pages) {
            val detail = tap(activity.findViewById(view))
            assertEquals(WeatherDetailActivity::class.java.name, detail.component!!.className)
            assertEquals(page, detail.getIntExtra("forecast_type", 0))
        }
        // The third row of the daily list must carry forecast_day 2, so row index and day index
        // match.
        val day = tap(activity.findViewById<ViewGroup>(R.id.cwf_card_forecastDailyCardList).getChildAt(2))
        assertEquals(WeatherFutureForecastActivity::class.java.name, day.component!!.className)
        assertEquals(2, day.getIntExtra("forecast_day", 0))
        // The source label's tap starts an intent whose data is the forecast source's site.
        assertEquals("https://www.foreca.com", tap(activity.findViewById(R.id.sourceLabelTextView)).dataString)
    }

    @Test
    fun aWidgetsForecastTapOpensTheScreenOnThePlaceTheWidgetShows() {
        Locations.getInstance(context).myManualLocations.add(WeatherFixtures.location("Bergen", 60.39, 5.32))
        // The helper's locationIndex is 1 only while launchForecast runs and is reset to 0 before
        // the launcher starts, so the place must be captured when the intent is built. The intent
        // goes to LauncherActivity first, which is idled until it starts the next screen.
        val tapOnSecondPlace = {
            WidgetHelper.instance().locationIndex = 1
            WidgetBroadcastReceiver.launchForecast(1, context)
            WidgetHelper.instance().locationIndex = 0
            val launcher = Robolectric.buildActivity(LauncherActivity::class.java, shadowOf(context as Application).nextStartedActivity).setup().get()
            WeatherFixtures.idleUntil { shadowOf(launcher).peekNextStartedActivity() != null }
            open(shadowOf(launcher).nextStartedActivity)
        }
        var activity = tapOnSecondPlace()
        assertEquals(1, activity.viewModel.myLocationIndex)
        assertTrue("Bergen" in WeatherFixtures.texts(activity.window.decorView))

        // the place deleted since: the screen opens on the first place
        Locations.getInstance(context).myManualLocations.removeAt(1)
        activity = tapOnSecondPlace()
        assertEquals(0, activity.viewModel.myLocationIndex)
        assertTrue("Oslo" in WeatherFixtures.texts(activity.window.decorView))

        // the weather of a place added turns to its page once; later updates leave the page picked
        Locations.getInstance(context).myManualLocations.add(WeatherFixtures.location("Bergen", 60.39, 5.32))
        // Sends WEATHER_UPDATED to this package only and idles so the screen can react before the
        // index is read.
        val weatherUpdated = {
            context.sendBroadcast(Intent("WEATHER_UPDATED").setPackage(context.packageName))
            shadowOf(Looper.getMainLooper()).idle()
        }
        weatherUpdated()
        assertEquals(1, activity.viewModel.myLocationIndex)
        activity.setCurrentPage(0)
        weatherUpdated()
        assertEquals(0, activity.viewModel.myLocationIndex)
    }

    @Test
    fun aPlaceWithoutWeatherIsShownWithoutIt() {
        Locations.getInstance(context)[0].weatherData = null
        assertTrue("Oslo" in WeatherFixtures.texts(open().window.decorView))
    }

    @Test
    fun drawerAndToolbarItemsOpenTheirScreens() {
        val activity = open()
        // Returns the class name of the next started activity, or null if none, so an item that
        // opens nothing fails the comparison instead of throwing.
        val opened = { item: Int, drawer: Boolean ->
            if (drawer) activity.navigationListener.onNavigationItemSelected(RoboMenuItem(item))
            else activity.onOptionsItemSelected(RoboMenuItem(item))
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.component?.className
        }
        assertEquals(ManageLocationsActivity::class.java.name, opened(2, true))
        assertEquals(MyLocationActivity::class.java.name, opened(3, true))
        assertEquals(About::class.java.name, opened(11, true))
        assertEquals(WidgetsPreviewActivity::class.java.name, opened(32, true))
        assertEquals(RemoveAdsPopupActivity::class.java.name, opened(85, true))
        assertEquals(PremiumActivity::class.java.name, opened(77, true))
        assertEquals(WeatherLayoutSelectionActivity::class.java.name, opened(21, false))
        assertEquals(PreferencesActivity::class.java.name, opened(7, false))
        assertEquals(WeatherBackgroundSelectionActivity::class.java.name, opened(16, false))
        assertEquals(WeatherIconsThemeSelectionActivity::class.java.name, opened(20, false))
        // Drawer item 12 starts the system live-wallpaper chooser rather than an app screen, so
        // its action and the component extra naming LiveWallpaperService are checked.
        activity.navigationListener.onNavigationItemSelected(RoboMenuItem(12))
        shadowOf(Looper.getMainLooper()).idle()
        val wallpaperPicker = shadowOf(activity).nextStartedActivity
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", wallpaperPicker.action)
        assertEquals(LiveWallpaperService::class.java.name, wallpaperPicker.getParcelableExtra<ComponentName>("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT")!!.className)
    }

    @Test
    fun refreshDownloadsNewWeatherAndRedraws() {
        val standIn = WeatherStandIn().start()
        try {
            // WeatherStandIn is started first and stopped in finally; its base URL is stored under
            // server_base_url before the screen opens.
            prefs.putString("server_base_url", standIn.baseUrl)
            WeatherFixtures.goOnline(context)
            // WorkManager gets the app's worker factory and a synchronous executor so queued work
            // runs at once on the calling thread. A widget with id 1 is placed so its update can
            // be checked.
            WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setWorkerFactory((context as App).workerFactory).setExecutor(SynchronousExecutor()).build())
            WeatherFixtures.placeWidget(context, Widget::class.java, 1)
            val activity = open()
            val before = Locations.getInstance(context)[0].weatherData!!.lastUpdate

            activity.onOptionsItemSelected(RoboMenuItem(4))
            val updated = { Locations.getInstance(context)[0].weatherData!! }
            // Menu item 4 starts the refresh; idleUntil waits until the stored lastUpdate changes
            // and the screen shows the new description.
            WeatherFixtures.idleUntil { updated().lastUpdate != before && WeatherFixtures.texts(activity.window.decorView).contains(updated().currentCondition.description) }
            assertTrue(updated().lastUpdate != before)
            assertTrue(WeatherFixtures.texts(activity.window.decorView).contains(updated().currentCondition.description))
            // The widget must show the new temperature as convertTemp gives it with false,
            // followed by a degree sign.
            val newTemperature = "${WeatherUtilities.convertTemp(updated().currentCondition.tempCelsius, false)}°"
            val widgetTexts = { WeatherFixtures.texts(WeatherFixtures.awaitWidget(context, 1)) }
            WeatherFixtures.idleUntil { newTemperature in widgetTexts() }
            // The message joins the widget texts with the expected value, so a failure shows both.
            assertTrue(widgetTexts().toString() + newTemperature, newTemperature in widgetTexts())
        } finally {
            standIn.stop()
        }
    }

    @Test
    fun aFreeBackgroundPickedIsDrawnOnTheMainScreenAndAPremiumOneOpensPremium() {
        val picker = Robolectric.buildActivity(WeatherBackgroundSelectionActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // filterNotNull drops any empty slots in themes before the names are compared.
        assertEquals(listOf("Blue sky", "Light", "Gradient"), picker.themes!!.filterNotNull().map { it.name })
        val grid = picker.findViewById<RecyclerView>(R.id.recycler_view)
        // Finds the laid-out grid child whose texts contain the name and clicks its itemText view;
        // rows not yet laid out are not searched.
        fun pick(name: String) = (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { name in WeatherFixtures.texts(it) }.findViewById<View>(R.id.itemText).performClick()

        // Gradient is premium, so the pick opens PremiumActivity and leaves weatherTheme at 0, and
        // the main screen still draws a bitmap background.
        pick("Gradient")
        assertEquals(PremiumActivity::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
        assertEquals("0", prefs.getString("weatherTheme", "0"))
        assertTrue(open().findViewById<ImageView>(R.id.background_image).drawable is BitmapDrawable)

        // a theme whose package has since been removed is put back to the first one
        prefs.putString("weatherTheme", "3")
        prefs.putString("weatherThemePackageName", "com.example.weather.themes")
        open()
        assertEquals("0", prefs.getString("weatherTheme", "0"))

        // Light is free, so the pick stores 1 and closes the picker.
        pick("Light")
        assertEquals("1", prefs.getString("weatherTheme", "0"))
        assertTrue(picker.isFinishing)
        // a theme without a picture draws its colour, opaque
        val light = open().findViewById<ImageView>(R.id.background_image).drawable as ColorDrawable
        // ushr 24 keeps the colour's alpha byte, e.g. 0xFF336699 gives 0xFF.
        assertEquals(0xFF, light.color ushr 24)
    }

    @Test
    fun anEndedBackgroundTrialIsClosedWhenTheScreenOpens() {
        prefs.putString("weatherTheme", "2")
        prefs.putBoolean("preview_premium_bg", true)
        // putLong takes the value before the key here. The start lies one second in the past, and
        // opening the screen must clear the flag and reset the start to 0.
        prefs.putLong(System.currentTimeMillis() - 1000, "preview_premium_bg_start_millis")
        open()
        assertFalse(prefs.getBoolean("preview_premium_bg", true))
        assertEquals(0L, prefs.getLong(-1L, "preview_premium_bg_start_millis"))
    }

    @Test
    fun aPickedIconPackDrawsTheForecastIcons() {
        // The expected pixel comes from the pack's icon at index 7 in both boolean variants, since
        // either may be drawn. pack - 1 turns the set number into the offset, e.g. set 3 gives
        // offset 2.
        fun iconColors(pack: Int) = listOf(true, false).map { BitmapFactory.decodeResource(context.resources, WeatherImages.getIconResourceWithOffset(null, pack - 1, 7, it)).getPixel(0, 0) }
        fun shownIcon() = (open().findViewById<ImageView>(R.id.currentCondIcon).drawable as BitmapDrawable).bitmap.getPixel(0, 0)
        assertTrue(shownIcon() in iconColors(1))

        val picker = Robolectric.buildActivity(WeatherIconsThemeSelectionActivity::class.java).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.recycler_view)
        // Seven sets titled Icon set 1 to 7; clicking the third stores 3 and finishes the picker.
        assertEquals((1..7).map { "Icon set $it" }, (0 until grid.adapter!!.itemCount).map { picker.themes[it].title })
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { "Icon set 3" in WeatherFixtures.texts(it) }.performClick()
        assertEquals("3", prefs.getString("weatherIconsTheme", ""))
        assertTrue(picker.isFinishing)
        assertTrue(shownIcon() in iconColors(3))
    }

    @Test
    fun aCardSwitchedOffInTheLayoutPickerLeavesTheMainScreen() {
        assertTrue("Hourly forecast" in WeatherFixtures.texts(open().window.decorView))
        val controller = Robolectric.buildActivity(WeatherLayoutSelectionActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Searches the view tree depth-first and returns the first RecyclerView, or null if there
        // is none.
        fun find(view: View): RecyclerView? = view as? RecyclerView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        val cards = find(controller.get().window.decorView)!!
        val hourly = (0 until cards.childCount).map { cards.getChildAt(it) }.first { "Hourly forecast" in WeatherFixtures.texts(it) }
        (hourly as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<CompoundButton>().single().performClick() }
        controller.pause()
        assertFalse("Hourly forecast" in WeatherFixtures.texts(open().window.decorView))
    }

    @Test
    fun aWidgetPickedInThePreviewsBecomesTheWidgetsSkin() {
        val preview = Robolectric.buildActivity(WidgetsPreviewActivity::class.java).setup().get()
        val list = preview.findViewById<ListView>(R.id.layoutsList)
        // The adapter is not set at once, so the test idles until it exists.
        WeatherFixtures.idleUntil { list.adapter != null }
        assertEquals(listOf("Classic white", "Classic black"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // Position 1 is Classic black. The test waits for tdp_themeIsBuiltIn, then checks the
        // theme number and background image stored with it.
        list.performItemClick(null, 1, 0)
        WeatherFixtures.idleUntil { prefs.getBoolean("tdp_themeIsBuiltIn", false) }
        assertEquals("2", prefs.getString("tdp_theme", ""))
        assertEquals("flip_black_00", prefs.getString("tdp_themeBackgroundImage", ""))
        assertTrue(preview.isFinishing)
    }

    @Test
    fun backAsksBeforeLeavingTheApp() {
        val activity = open()
        // Each back press must show a dialog fragment tagged app_exit. Its stay button keeps the
        // screen open, and its exit button finishes it.
        val exitQuestion = {
            activity.onBackPressedDispatcher.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
            (activity.supportFragmentManager.findFragmentByTag("app_exit") as DialogFragment).dialog!!
        }
        exitQuestion().findViewById<View>(com.zalrotra.ads.R.id.btn_stay_here).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        exitQuestion().findViewById<View>(com.zalrotra.ads.R.id.btn_exit).performClick()
        assertTrue(activity.isFinishing)
    }
}
