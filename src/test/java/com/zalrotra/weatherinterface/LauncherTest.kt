/*
 * Checks where the app goes after the manifest's launch intent opens it. On a first start, with
 * locationInitialized not set, the launcher opens InitialSetupActivity and stays open until
 * setup's result comes back; only then does it open LocationSetupActivity and finish. Once
 * locationInitialized is true, it goes straight to WeatherForecastActivity and finishes. Both
 * tests use launch, which waits until the launcher has started its next screen. The preferences
 * written through Prefs before launch decide which branch is taken.
 */
package com.zalrotra.weatherinterface

import com.zalrotra.WeatherFixtures
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.setup.initialsetup.InitialSetupActivity
import com.zalrotra.utilities.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = Prefs(context)

    /** The launcher the manifest's launcher intent opens, once it has opened its next screen. */
    private fun launch(): Activity {
        // The launch intent is looked up rather than a class being named, so the test follows
        // whichever activity the manifest marks as launcher; the !! fails the test if the package
        // has none.
        val start = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activityClass = Class.forName(start.component!!.className).asSubclass(Activity::class.java)
        // setup() runs create, start and resume, so the launcher's start-up code has run before
        // the wait below.
        val launcher = Robolectric.buildActivity(activityClass, start).setup().get()
        // it goes on once the store has answered: here, with no store, that there are no purchases
        WeatherFixtures.idleUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        return launcher
    }

    @Test
    fun firstStartAsksForTheUnitsAndStoresThemThenOpensTheFirstLocationScreen() {
        // Starting from "c" means the single toggle click below must change the unit to "f", which
        // the later assertion on the stored value checks.
        prefs.putString("temperatureUnit", "c")
        val launcher = launch()
        val setupIntent = shadowOf(launcher).nextStartedActivity
        assertEquals(InitialSetupActivity::class.java.name, setupIntent.component!!.className)
        // The launcher is still alive here because it has to receive setup's result.
        assertFalse(launcher.isFinishing)

        val setup = Robolectric.buildActivity(InitialSetupActivity::class.java, setupIntent).setup().get()
        // One click on each toggle flips it away from its stored value.
        setup.findViewById<View>(R.id.temperategeUnitToggleText).performClick()
        setup.findViewById<View>(R.id.timeUnitToggleText).performClick()
        setup.findViewById<View>(R.id.nextButton).performClick()
        // Next finishes the setup screen with the choices already written, so they can be read
        // straight from Prefs.
        assertTrue(setup.isFinishing)
        assertEquals("f", prefs.getString("temperatureUnit", ""))
        assertTrue(prefs.getBoolean("display24HourTime", false))

        // Robolectric does not pass results between activities by itself, so RESULT_OK is handed
        // back to the launcher by hand; only after this does the launcher move on and finish.
        shadowOf(launcher).receiveResult(setupIntent, Activity.RESULT_OK, null)
        assertEquals(LocationSetupActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun laterStartsOpenTheForecastScreen() {
        // With locationInitialized true the launcher skips both setup screens.
        prefs.putBoolean("locationInitialized", true)
        val launcher = launch()
        assertEquals(WeatherForecastActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        assertTrue(launcher.isFinishing)
    }
}
