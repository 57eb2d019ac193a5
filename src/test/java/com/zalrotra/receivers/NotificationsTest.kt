package com.zalrotra.receivers

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.RemoteViews
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.zalrotra.AppConfig
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.config.RcHelper
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.Prefs
import com.zalrotra.alerts.WeatherAlertUtilities
import com.zalrotra.senseflipclockweather.preferences.PreferencesActivity
import com.zalrotra.services.WeatherAlertUpdateWorker
import androidx.work.testing.TestListenableWorkerBuilder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import standin.WeatherStandIn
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
class NotificationsTest {
    @get:Rule
    val hilt = HiltAndroidRule(this)

    @Inject lateinit var context: Context
    @Inject lateinit var prefs: Prefs
    @Inject lateinit var appConfig: AppConfig
    @Inject lateinit var appSettings: AppSettings
    @Inject lateinit var myLocation: MyLocation
    @Inject lateinit var rcHelper: RcHelper
    @Inject lateinit var workerFactory: HiltWorkerFactory

    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        hilt.inject()
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setWorkerFactory(workerFactory).setExecutor(SynchronousExecutor()).build())
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75))
        }
    }

    private fun texts(views: RemoteViews?) = WeatherFixtures.texts(views!!.apply(context, FrameLayout(context)))

    private fun awaitNotification(id: Int): Notification? {
        val end = System.currentTimeMillis() + 3000
        while (notifications.getNotification(id) == null && System.currentTimeMillis() < end) Thread.sleep(20)
        return notifications.getNotification(id)
    }

    @Test
    fun launchPostsTheOngoingNotificationWhosActionsToggleSlotsAndOpenSettings() {
        prefs.putBoolean("displayWeatherForecastNotification", true)
        val app = shadowOf(context as Application)
        app.denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        BackgroundJobUtilities.startBackgroundJobs(context, appConfig, appSettings, myLocation, prefs, rcHelper)
        assertNull(awaitNotification(1))

        app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        BackgroundJobUtilities.startBackgroundJobs(context, appConfig, appSettings, myLocation, prefs, rcHelper)
        assertTrue(texts(awaitNotification(1)!!.contentView).containsAll(listOf("59°", "Cloudy", "Oslo")))

        NotificationReceiver().onReceive(context, Intent("enkey_forecast_toggle"))
        assertTrue(texts(notifications.getNotification(1).bigContentView).any { it.matches(Regex("\\d{1,2} [AP]M")) })
        NotificationReceiver().onReceive(context, Intent("enkey_forecast_toggle"))
        val today = Locations.getInstance(context)[0].weatherData.forecastConditions[0].dayofWeek.uppercase()
        assertTrue(texts(notifications.getNotification(1).bigContentView).contains(today))

        NotificationReceiver().onReceive(context, Intent("enkey_settings"))
        assertEquals(PreferencesActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun theAlertWorkerPostsEachCrossedLimitAndTheOfficialAlertOnce() {
        // The checks look at the hours left in the day (conditions: in its quarter); a zone where it
        // is now 13:xx leaves some whatever the hour of the run.
        val utc = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+03d:00".format(13 - WeatherFixtures.nowHour())))
        val standIn = WeatherStandIn().start()
        try {
            shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            prefs.putString("server_base_url", standIn.baseUrl)
            prefs.putBoolean("use_nws_for_usa_locations", true)
            prefs.putBoolean("weatherAlerts", true)
            prefs.putBoolean(WeatherAlertUtilities.getPrefKey(11), true)
            prefs.putBoolean("lowHighTemperatureNotifications", true)
            prefs.putInt(-50, "lowTemperatureWarning")
            prefs.putInt(13, "highTemperatureWarning")
            prefs.putBoolean("strongWindNotifications", true)
            prefs.putInt(30, "strongWindWarning")
            val anchorage = WeatherFixtures.location("Anchorage", 61.2, -149.9).apply { countryCode = "US" }
            val localDay = SimpleDateFormat("yyMMdd", Locale.US)
            anchorage.weatherData.getDetailedCondition(0).hourlyConditions.forEachIndexed { h, hour ->
                hour.localDate = localDay.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, h / 24) }.time)
                hour.conditionId = 11
            }
            Locations.getInstance(context).myManualLocations.apply {
                clear()
                add(anchorage)
            }

            val run = { runBlocking { TestListenableWorkerBuilder<WeatherAlertUpdateWorker>(context).setWorkerFactory(workerFactory).build().doWork() } }
            run()
            val text = { id: Int -> notifications.getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TEXT).toString() }
            assertEquals("Light rain expected at 14:00", text(10001))
            assertTrue(text(10002), text(10002).startsWith("Beyond 55°F at "))
            assertTrue(text(10003), text(10003).startsWith("Wind above 18.6 mph at "))
            assertTrue(text(10004), text(10004).startsWith("Freeze Warning issued "))

            context.getSystemService(NotificationManager::class.java).cancelAll()
            run()
            assertEquals(0, notifications.allNotifications.size)
        } finally {
            standIn.stop()
            TimeZone.setDefault(utc)
        }
    }
}
