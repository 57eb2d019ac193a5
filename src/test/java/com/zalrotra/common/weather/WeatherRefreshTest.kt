package com.zalrotra.common.weather

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.FirebaseApp
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyManualLocationsXml
import com.zalrotra.domain.base.getOrNull
import com.zalrotra.receivers.WeatherUpdateUtilities
import com.zalrotra.services.WeatherUpdateWorker
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.senseflipclockweather.Widget_5x3
import com.zalrotra.senseflipclockweather.widget.WidgetHelper
import com.zalrotra.utilities.Prefs
import com.zalrotra.weatherinterface.WeatherDetailActivity
import com.zalrotra.weatherinterface.WeatherForecastActivity
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.WeatherStandIn

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class WeatherRefreshTest {
    @get:Rule
    val hilt = HiltAndroidRule(this)

    @Inject lateinit var context: Context
    @Inject lateinit var prefs: Prefs
    @Inject lateinit var update: UpdateWeatherDataUseCase
    @Inject lateinit var workerFactory: HiltWorkerFactory

    private val standIn = WeatherStandIn().start()

    @Before
    fun setUp() {
        hilt.inject()
        prefs.putString("server_base_url", standIn.baseUrl)
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75).apply { weatherData = null })
            add(WeatherFixtures.location("Lima", -12.05, -77.04).apply { weatherData = null })
        }
    }

    @After
    fun tearDown() = standIn.stop()

    private fun reloaded() = MyManualLocationsXml(context).loadLocations(false)

    /** WorkManager running its work at once, through the app's Hilt worker factory. */
    private fun startWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(
        context, Configuration.Builder().setWorkerFactory(workerFactory).setExecutor(SynchronousExecutor()).build()
    )

    /** The main page of place [index], as a widget opens it. */
    private fun openPage(index: Int): ActivityController<WeatherForecastActivity> {
        // as the app's own Application does at its start
        FirebaseApp.initializeApp(context)
        prefs.putBoolean("locationInitialized", true)
        return WeatherFixtures.openForecastScreen(Intent(context, WeatherForecastActivity::class.java).putExtra("location_index", index))
    }

    @Test
    fun forecaRefreshIsParsedAndStored() = runBlocking {
        val before = System.currentTimeMillis()
        assertNotNull(update(UpdateWeatherDataUseCaseParams(-1, true)).getOrNull())
        val oslo = reloaded()[0]
        assertEquals("GMT+01:00", oslo.timezone)
        val data = oslo.weatherData
        assertTrue(data.lastUpdate.timeInMillis >= before)
        assertEquals(7, data.forecastConditions.size)
        assertEquals(48, data.getDetailedCondition(0).hourlyConditions.size)
        assertTrue(data.currentCondition.description.isNotEmpty())
        assertTrue(data.currentCondition.localDate in (-1..1).map { WeatherFixtures.day(it) })
        assertNotNull(reloaded()[1].weatherData)
        assertEquals(2, standIn.requests["pfa.foreca.com"])

        // sunrise and sunset (wall-clock times of the place) follow each place: their middle is the solar noon of its longitude
        fun minutes(time: java.util.Calendar) = time[java.util.Calendar.HOUR_OF_DAY] * 60 + time[java.util.Calendar.MINUTE]
        val sunrises = listOf(oslo to 10.75, reloaded()[1] to -77.04).map { (location, longitude) ->
            val day = location.weatherData.getForecastCondition(0)
            val zoneMinutes = java.util.TimeZone.getTimeZone(location.timezone).rawOffset / 60_000
            assertEquals(720 - 4 * longitude + zoneMinutes, (minutes(day.sunrise) + minutes(day.sunset)) / 2.0, 25.0)
            minutes(day.sunrise) - zoneMinutes
        }
        assertTrue(sunrises[0] != sunrises[1])
    }

    @Test
    fun metNoRefreshIsParsedAndStored() = runBlocking<Unit> {
        prefs.putString("weatherServer", "6")
        // stored hours from midnight: those before now are kept, and the current conditions are the hour of now
        Locations.getInstance(context)[1].weatherData = WeatherFixtures.weatherData()
        assertNotNull(update(UpdateWeatherDataUseCaseParams(1, false)).getOrNull())
        val data = reloaded()[1].weatherData
        val hours = data.getDetailedCondition(0).hourlyConditions
        assertEquals(72 + WeatherFixtures.nowHour(), hours.size)
        assertEquals(Math.round(hours[WeatherFixtures.nowHour()].tempCelsius.toDouble()).toFloat(), data.currentCondition.tempCelsius)
        assertTrue(data.forecastConditions.size >= 3)
        assertNotNull(data.getForecastCondition(0).sunrise)
        assertNull(reloaded()[0].weatherData)

        // the main page of the place shows the stored current hour, not the first hour kept
        prefs.putString("temperatureUnit", "c")
        val page = openPage(1)
        assertEquals(data.currentCondition.tempCelsius, Locations.getInstance(context)[1].weatherData.currentCondition.tempCelsius)
        assertTrue(Math.round(data.currentCondition.tempCelsius).toString() in WeatherFixtures.texts(page.get().window.decorView))
        page.pause().stop().destroy()

        // day 0's moon rise and set lie within the place's day, with the device 26 hours behind the place
        Locations.getInstance(context)[1].timezone = "GMT+14:00"
        val device = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"))
        try {
            assertNotNull(update(UpdateWeatherDataUseCaseParams(1, false)).getOrNull())
        } finally {
            TimeZone.setDefault(device)
        }
        val day = reloaded()[1].weatherData.getForecastCondition(0)
        val midnight = SimpleDateFormat("yyMMdd", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT+14:00") }.parse(day.localDate)!!.time
        val moonTimes = listOfNotNull(day.moonrise, day.moonset).map { it.timeInMillis - midnight }
        assertTrue(moonTimes.toString(), moonTimes.isNotEmpty() && moonTimes.all { it in 0 until 86_400_000 })
    }

    @Test
    fun openWeatherMapRefreshesFromJsonAndFromXml() = runBlocking<Unit> {
        prefs.putString("weatherServer", "12")
        assertNotNull(update(UpdateWeatherDataUseCaseParams(0, true)).getOrNull())
        val oneCall = reloaded()[0]
        assertEquals("GMT+01:00", oneCall.timezone)
        assertEquals(8, oneCall.weatherData.forecastConditions.size)
        assertEquals(48, oneCall.weatherData.getDetailedCondition(0).hourlyConditions.size)

        prefs.putString("weatherServer", "11")
        // of five places a degree apart the stand-in's sky differs by a step each: one of them rains now, this amount
        val (rainy, served) = (0..4).map { WeatherFixtures.location("Rainy", 1.5 + it, 10.5).apply { weatherData = null } }.firstNotNullOf { place ->
            Regex("""<precipitation value="([\d.]+)" mode="rain"""").find(
                URL("${standIn.baseUrl}/api.openweathermap.org/data/2.5/weather?lat=${place.latitude}&lon=${place.longitude}").readText()
            )?.let { place to it.groupValues[1] }
        }
        Locations.getInstance(context).myManualLocations[1] = rainy
        assertNotNull(update(UpdateWeatherDataUseCaseParams(1, true)).getOrNull())
        val xml = reloaded()[1].weatherData
        assertEquals(7, xml.forecastConditions.size)
        assertEquals(16, xml.getDetailedCondition(0).hourlyConditions.size)
        assertTrue(xml.currentCondition.description.startsWith("code "))
        assertNotNull(xml.getForecastCondition(0).sunrise)
        // the main page shows the served amount of the hour's rain
        assertEquals(served, xml.currentCondition.precipitationMM)
        prefs.putString("precipitationUnit", "mm")
        val page = openPage(1)
        assertTrue(WeatherFixtures.texts(page.get().window.decorView).any { it.endsWith(": $served mm") })
        page.pause().stop().destroy()
    }

    @Test
    fun usLocationsUseTheNationalWeatherServiceWhenChosen() = runBlocking {
        Locations.getInstance(context).myManualLocations[1] = WeatherFixtures.location("Denver", 39.74, -104.99).apply {
            weatherData = null
            countryCode = "US"
        }
        prefs.putBoolean("use_nws_for_usa_locations", true)
        assertNotNull(update(UpdateWeatherDataUseCaseParams(-1, true)).getOrNull())
        val denver = reloaded()[1]
        assertEquals("GMT-07:00", denver.timezone)
        val data = denver.weatherData
        assertEquals(48, data.getDetailedCondition(0).hourlyConditions.size)
        assertTrue(data.getDetailedCondition(0).hourlyConditions.take(40).all { it.cloudCover.isNotEmpty() })
        assertTrue(data.currentCondition.uvIndex != "-1")
        // a day keeps its own description and wind when its night period follows: tomorrow's, the
        // second forecast day whether the list begins with today, tonight or the night before
        val periods = org.json.JSONObject(java.net.URL("${standIn.baseUrl}/api.weather.gov/gridpoints/STD/39.74,-104.99/forecast").readText())
            .getJSONObject("properties").getJSONArray("periods")
        val tomorrow = java.time.LocalDate.now(java.time.ZoneOffset.ofHours(-7)).plusDays(1).toString()
        val first = (0 until periods.length()).first { periods.getJSONObject(it).getString("startTime").startsWith(tomorrow) }
        val (day, night) = periods.getJSONObject(first) to periods.getJSONObject(first + 1)
        // fourteen periods: seven days, and one more where the list begins with tonight
        assertEquals(if (periods.getJSONObject(0).getString("name") == "Tonight") 8 else 7, data.forecastConditions.size)
        assertTrue(day.getString("windDirection") != night.getString("windDirection"))
        assertEquals(day.getString("shortForecast"), data.getForecastCondition(1).description)
        assertEquals(day.getString("windDirection"), data.getForecastCondition(1).windShort)
        assertEquals(night.getString("shortForecast"), data.getForecastCondition(1).descriptionNight)
        // the main page's daily card and a tall widget's 5-day row give the days' names
        val page = openPage(1)
        val row = page.get().findViewById<ViewGroup>(R.id.cwf_card_forecastDailyCardList).getChildAt(1) as TextView
        assertTrue(row.text.toString(), row.text.startsWith(day.getString("name") + "  "))
        page.pause().stop().destroy()
        startWorkManager()
        WidgetHelper.instance().locationIndex = 1
        val widget = try { WeatherFixtures.placeWidget(context, Widget_5x3::class.java, 1) } finally { WidgetHelper.instance().locationIndex = 0 }
        val names = data.forecastConditions.map { it.dayofWeek }
        assertTrue((1..5).all { widget.findViewById<TextView>(context.resources.getIdentifier("title$it", "id", context.packageName)).text.toString() in names })
        assertEquals(1, standIn.requests["api.weather.gov"]!! / 4)
        assertEquals(1, standIn.requests["pfa.foreca.com"])
    }

    @Test
    fun nwsDayWithoutMoonsetStillFillsTheCurrentConditions() = runBlocking<Unit> {
        // at a pole the moon sets once a month, at the two poles two weeks apart: on any day one of them sees none
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            for (latitude in listOf(89.9, -89.9)) add(WeatherFixtures.location("Pole", latitude, -157.86).apply {
                weatherData = null
                countryCode = "US"
            })
        }
        prefs.putBoolean("use_nws_for_usa_locations", true)
        assertNotNull(update(UpdateWeatherDataUseCaseParams(-1, true)).getOrNull())
        val places = reloaded()
        val index = places.myManualLocations.indexOfFirst { it.weatherData.getForecastCondition(0).moonset == null }
        val data = places[index].weatherData
        val hour = data.getDetailedCondition(0).getHourlyCondition(0)
        assertEquals(hour.tempCelsius.toFloat(), data.currentCondition.tempCelsius)
        assertEquals(BaseWeatherUtilities.calculateDewPoint(hour.tempCelsius, hour.humidity), data.currentCondition.dewPointCelsius)
        assertNull(data.currentCondition.moonset)
        // the main page shows the temperature
        prefs.putString("temperatureUnit", "c")
        val page = openPage(index)
        assertTrue(Math.round(data.currentCondition.tempCelsius).toString() in WeatherFixtures.texts(page.get().window.decorView))
        page.pause().stop().destroy()
    }

    @Test
    fun spanishLocationsUseAemetWhenChosen() = runBlocking<Unit> {
        Locations.getInstance(context).myManualLocations[0] = WeatherFixtures.location("Getafe", 40.31, -3.73).apply {
            weatherData = null
            countryCode = "ES"
            timezone = "Europe/Madrid"
        }
        prefs.putBoolean("use_aemet_for_es_locations", true)
        assertNotNull(update(UpdateWeatherDataUseCaseParams(0, true)).getOrNull())
        val data = reloaded()[0].weatherData
        assertEquals(7, data.forecastConditions.size)
        assertEquals(48, data.getDetailedCondition(0).hourlyConditions.size)
        assertTrue(data.getForecastCondition(0).conditionId != 0)
        assertEquals(null, data.getForecastCondition(0).precipitationMm)
        assertTrue(data.currentCondition.description.isNotEmpty())
        assertEquals(3, standIn.requests["opendata.aemet.es"]!! / 2)
        // the hourly page lists the stored hours
        val hourly = Robolectric.buildActivity(
            WeatherDetailActivity::class.java,
            Intent(context, WeatherDetailActivity::class.java).putExtra("forecast_type", 1).putExtra("location_index", 0)
        ).setup().visible()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(WeatherFixtures.texts(hourly.get().window.decorView).any { it.startsWith("Wind: ") })
        hourly.pause().stop().destroy()
    }

    @Test
    fun unreachableOrUnknownServerStoresNothing() = runBlocking {
        prefs.putString("weatherServer", "99")
        assertNull(update(UpdateWeatherDataUseCaseParams(-1, true)).getOrNull())
        prefs.putString("weatherServer", "7")
        standIn.stop()
        assertNull(update(UpdateWeatherDataUseCaseParams(0, true)).getOrNull())
        assertEquals(0, reloaded().count())
    }

    @Test
    fun workerUpdatesEveryLocationAndScheduleFollowsThePeriod() {
        startWorkManager()
        val workManager = WorkManager.getInstance(context)
        val request = OneTimeWorkRequestBuilder<WeatherUpdateWorker>().build()
        workManager.enqueue(request).result.get()
        val deadline = System.currentTimeMillis() + 20_000
        while (!workManager.getWorkInfoById(request.id).get()!!.state.isFinished && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(request.id).get()!!.state)
        assertEquals(2, reloaded().myManualLocations.count { it.weatherData != null })

        WeatherUpdateUtilities.scheduleWeatherUpdates(context, prefs, 60)
        val scheduled = workManager.getWorkInfosForUniqueWork("weather_updates").get().single()
        assertEquals(TimeUnit.MINUTES.toMillis(60), scheduled.periodicityInfo!!.repeatIntervalMillis)
        WeatherUpdateUtilities.scheduleWeatherUpdates(context, prefs, 10)
        assertEquals("30", prefs.getString("refreshPeriod", ""))
        WeatherUpdateUtilities.scheduleWeatherUpdates(context, prefs, 0)
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("weather_updates").get().single().state)
    }
}
