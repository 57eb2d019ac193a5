/*
 * Runs the injected daily, hourly and current forecast use cases, plus a hand-built wind use case,
 * under Robolectric against the single fixture location Oslo from WeatherFixtures. Two tests set
 * unit preferences and reload AppSettings before reading rows. All results are unwrapped through
 * data, which rethrows an error result, so a failing use case fails the test with its own
 * exception. Some tests edit the shared location's weather in place to force edge cases.
 */
package com.zalrotra

import android.content.Context
import com.zalrotra.common.location.Locations
import com.zalrotra.current.LoadCurrentForecastUseCase
import com.zalrotra.daily.LoadDailyForecastUseCase
import com.zalrotra.daily.LoadDailyForecastUseCaseParams
import com.zalrotra.domain.base.Result
import com.zalrotra.hourly.LoadHourlyForecastUseCase
import com.zalrotra.hourly.LoadHourlyForecastUseCaseParams
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.Prefs
import com.zalrotra.wind.LoadWindForecastUseCase
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class ForecastUseCasesTest {
    @get:Rule
    val hilt = HiltAndroidRule(this)

    @Inject lateinit var context: Context
    @Inject lateinit var prefs: Prefs
    @Inject lateinit var appSettings: AppSettings
    @Inject lateinit var current: LoadCurrentForecastUseCase
    @Inject lateinit var daily: LoadDailyForecastUseCase
    @Inject lateinit var hourly: LoadHourlyForecastUseCase
    @Inject lateinit var appConfig: AppConfig

    @Before
    fun setUp() {
        hilt.inject()
        // Locations is a shared instance, so clearing it first guarantees that index 0 is the
        // fixture location whatever earlier state held.
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75))
        }
    }

    /**
     * Settings see the new preferences only after loadValues re-reads them.
     */
    private fun units(temperature: String, wind: String, precipitation: String) {
        prefs.putString("temperatureUnit", temperature)
        prefs.putString("windSpeedUnit", wind)
        prefs.putString("precipitationUnit", precipitation)
        appSettings.loadValues()
    }

    private fun <T> data(result: Result<T>): T = when (result) {
        is Result.Success -> result.data
        is Result.Error -> throw result.exception
        Result.Loading -> error("still loading")
    }

    @Test
    fun rowsInMetricUnits() = runBlocking {
        units("c", "kmph", "mm")
        // Location 0 with 2 requested days, which the size check below confirms.
        val days = data(daily(LoadDailyForecastUseCaseParams(0, 2)))
        assertEquals(2, days.size)
        // The fixture days have a high of 20 °C, wind of 36 km/h and 2.54 mm of rain, and metric
        // units pass them through unchanged.
        assertEquals(20f, days[0].highTemperature)
        assertEquals(36f, days[0].wind.speed)
        assertEquals(2.54f, days[0].precipitation.quantity)
        assertEquals("mm", days[0].precipitation.unit)

        // The fixture hours start at midnight with a temperature equal to the hour. At 14:xx UTC,
        // for example, the first row is hour 14 at 14 °C.
        val hour = WeatherFixtures.nowHour()
        val hours = data(hourly(LoadHourlyForecastUseCaseParams(0, 5)))
        assertEquals(5, hours.size)
        assertEquals(hour, hours[0].localTime)
        assertEquals(hour.toFloat(), hours[0].temperature.value)
        assertEquals("°C", hours[0].temperature.unit)

        // The current row draws on currentCondition (15 °C, humidity "60") and on today's forecast
        // for its daily high.
        val now = data(current(0))!!
        assertEquals(15f, now.hourlyForecast.temperature.value)
        assertEquals(60, now.hourlyForecast.humidityPercentage)
        assertEquals(20f, now.dailyForecast.highTemperature)

        // a freezing day's sleet is judged on the day's mean temperature, not on the spread of its high and low
        Locations.getInstance(context)[0].weatherData!!.getForecastCondition(0).apply { conditionId = 30; tempMaxCelsius = -1f; tempMinCelsius = -5f }
        assertTrue(data(daily(LoadDailyForecastUseCaseParams(0, 1))).single().precipitation.isSnowCondition)
        // The current row's day is checked again after the current temperature is set to −3 °C,
        // which matches the day's mean of −1 and −5.
        Locations.getInstance(context)[0].weatherData!!.currentCondition.tempCelsius = -3f
        assertTrue(data(current(0))!!.dailyForecast.precipitation.isSnowCondition)
    }

    @Test
    fun rowsInImperialUnits() = runBlocking {
        units("f", "mph", "in")
        val day = data(daily(LoadDailyForecastUseCaseParams(0, 1))).single()
        // 20 °C is 68 °F, 36 km/h is about 22.37 mph, 2.54 mm is 0.1 in, and the current 15 °C is
        // 59 °F.
        assertEquals(68f, day.highTemperature)
        assertEquals(22.37f, day.wind.speed!!, 0.01f)
        assertEquals(0.1f, day.precipitation.quantity!!, 0.001f)
        assertEquals("in", day.precipitation.unit)
        assertEquals(59f, data(current(0))!!.hourlyForecast.temperature.value)

        // the wind rows give the chill of 0 °C in a 36 km/h wind (-7.05 °C) in °F
        Locations.getInstance(context)[0].weatherData!!.getDetailedCondition(0).hourlyConditions.forEach { it.tempCelsius = "0" }
        // The wind use case is constructed directly from the injected context, prefs, settings and
        // config rather than injected itself.
        val wind = data(LoadWindForecastUseCase(context, prefs, appSettings, appConfig)(0)).first()
        // −7.05 °C × 1.8 + 32 is about 19.31 °F.
        assertEquals(19.3f, wind.chillTemperature!!, 0.1f)
        assertEquals("°F", wind.temperatureUnit)
    }

    @Test
    fun unknownLocationGivesNoRows() = runBlocking {
        // Index 3 is past the only saved location, and this gives empty lists and a null current
        // row rather than an error.
        assertTrue(data(daily(LoadDailyForecastUseCaseParams(3, 2))).isEmpty())
        assertTrue(data(hourly(LoadHourlyForecastUseCaseParams(3, 5))).isEmpty())
        assertNull(data(current(3)))
        // nor does a place whose weather holds no hours
        Locations.getInstance(context)[0].weatherData!!.detailedConditions.clear()
        // Clearing the detailed conditions removes all hourly rows, so both the hourly and wind
        // use cases come back empty.
        assertTrue(data(hourly(LoadHourlyForecastUseCaseParams(0, 5))).isEmpty())
        assertTrue(data(LoadWindForecastUseCase(context, prefs, appSettings, appConfig)(0)).isEmpty())
    }
}
