package com.zalrotra.weatherinterface

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.utilities.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    /** The screen the manifest's launcher intent opens next. */
    private fun launch(): Intent {
        val start = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activityClass = Class.forName(start.component!!.className).asSubclass(android.app.Activity::class.java)
        val launcher = Robolectric.buildActivity(activityClass, start).setup().get()
        // it goes on once the store has answered: here, with no store, that there are no purchases
        val end = System.currentTimeMillis() + 10_000
        while (!launcher.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(launcher.isFinishing)
        return shadowOf(launcher).nextStartedActivity
    }

    @Test
    fun firstStartOpensTheFirstLocationScreen() {
        assertEquals(LocationSetupActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun laterStartsOpenTheForecastScreen() {
        Prefs(context).putBoolean("locationInitialized", true)
        assertEquals(WeatherForecastActivity::class.java.name, launch().component!!.className)
    }
}
