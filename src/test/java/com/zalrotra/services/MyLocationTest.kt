/*
 * Tests the work that moves location zero to the device's position. LocationUpdateWorker reads the
 * GPS fix set up in setUp, names it, fetches its weather from the WeatherStandIn server whose base
 * URL is stored in prefs, and saves the result to the stored places. Without location permission
 * the stored place is left alone. The scheduling helper keeps a unique periodic "location_updates"
 * job only while useMyLocation is on. The My location screen turns that pref on only when the
 * permission is granted.
 */
package com.zalrotra.services

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.widget.Button
import android.location.LocationManager
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.receivers.LocationUpdateUtilities
import java.util.concurrent.TimeUnit
import androidx.work.testing.TestListenableWorkerBuilder
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyManualLocationsXml
import com.zalrotra.utilities.Prefs
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import com.zalrotra.weatherinterface.R
import com.zalrotra.weatherinterface.mylocation.MyLocationActivity
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.WeatherStandIn

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class MyLocationTest {
    @get:Rule
    val hilt = HiltAndroidRule(this)

    @Inject lateinit var context: Context
    @Inject lateinit var prefs: Prefs
    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var rcHelper: RcHelper

    /**
     * Started when the test instance is built, before setUp reads its baseUrl; tearDown stops it
     * after each test.
     */
    private val standIn = WeatherStandIn().start()

    @Before
    fun setUp() {
        hilt.inject()
        prefs.putString("server_base_url", standIn.baseUrl)
        // With useMyLocation on and a single stored place, the worker has a location zero to
        // replace.
        prefs.putBoolean("useMyLocation", true)
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75))
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A fresh fix at 40.42, -3.70 as the GPS provider's last known position; this is the
        // position the first test expects to be stored.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.42; longitude = -3.70; time = System.currentTimeMillis()
        })
    }

    @After
    fun tearDown() = standIn.stop()

    private fun runWorker() = runBlocking {
        // Builds the worker through the Hilt factory and calls doWork directly, without
        // WorkManager, so its Result comes straight back.
        TestListenableWorkerBuilder<LocationUpdateWorker>(context).setWorkerFactory(workerFactory).build().doWork()
    }

    @Test
    fun workerNamesTheNewPositionAndRefreshesItsWeather() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(ListenableWorker.Result.success(), runWorker())
        // Reading the places back from the XML store shows the new position was saved, not only
        // changed in memory.
        val first = MyManualLocationsXml(context).loadLocations(false)[0]
        assertEquals(40.42, first.latitude, 1e-6)
        assertEquals("Town 40N3W", first.locationName)
        assertEquals("ES", first.countryCode)
        assertNotNull(first.weatherData)
        // The requests map counts calls per host; a count of 1 means the name came from a single
        // lookup.
        assertEquals(1, standIn.requests["nominatim.openstreetmap.org"])
    }

    @Test
    fun withoutPermissionLocationZeroStays() {
        // With both location permissions denied, the worker must keep Oslo and never call the
        // naming host, whose count stays absent.
        shadowOf(context as Application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        runWorker()
        assertEquals(59.91, Locations.getInstance(context)[0].latitude, 1e-6)
        assertEquals(null, standIn.requests["nominatim.openstreetmap.org"])
    }

    @Test
    fun scheduleFollowsTheSetting() {
        // This test initialises WorkManager itself, without the Hilt factory, because it only
        // inspects the schedule.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        LocationUpdateUtilities.scheduleLocationUpdates(context, rcHelper, prefs)
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("location_updates").get().single()
        // A repeat interval of 60 minutes is 3,600,000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(60), work.periodicityInfo!!.repeatIntervalMillis)
        prefs.putBoolean("useMyLocation", false)
        LocationUpdateUtilities.scheduleLocationUpdates(context, rcHelper, prefs)
        // Scheduling again with the setting off cancels the same unique job.
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(context).getWorkInfosForUniqueWork("location_updates").get().single().state)
    }

    @Test
    fun myLocationScreenAsksForThePermissionAndAGrantTurnsItOn() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        prefs.putBoolean("useMyLocation", false)
        // A denial first, then a grant, each on a freshly built screen; the pref starts off, so
        // only the grant can turn it on.
        for (granted in listOf(false, true)) {
            val activity = Robolectric.buildActivity(MyLocationActivity::class.java).setup().get()
            activity.findViewById<Button>(R.id.btn_use_my_location).performClick()
            val request = shadowOf(activity).lastRequestedPermission
            assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // Answers every requested permission with the same result, in an array sized to the
            // request.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
            assertEquals(granted, prefs.getBoolean("useMyLocation", false))
            // The screen closes only after a grant and stays open after a denial.
            assertEquals(granted, activity.isFinishing)
        }
        // The grant also scheduled the location job, which is now waiting to run.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(context).getWorkInfosForUniqueWork("location_updates").get().single().state)
    }
}
