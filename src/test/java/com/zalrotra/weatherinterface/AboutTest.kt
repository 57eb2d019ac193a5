/*
 * Drives the About screen under Robolectric. Each click goes through the local tap helper, which
 * returns the next activity the screen started, so link taps are checked through their intents.
 * Five image taps are checked through the stored logActivity preference, and the OK button through
 * the screen finishing.
 */
package com.zalrotra.weatherinterface

import android.content.Context
import android.content.Intent
import android.view.View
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
class AboutTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun itsLinksStartTheirIntentsFiveImageTapsToggleTheLogAndOkCloses() {
        val about = Robolectric.buildActivity(About::class.java).setup().get()
        // Returns null when the click started nothing, so the !! on each link tap makes a missing
        // intent fail the test, while the image and OK taps ignore the result.
        fun tap(id: Int): Intent? {
            about.findViewById<View>(id).performClick()
            return shadowOf(about).nextStartedActivity
        }
        val privacy = tap(R.id.txtPrivacyPolicy)!!
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals("https://www.weatherapp.example/privacy.html", privacy.dataString)
        assertEquals("https://x.com/intent/user?screen_name=weatherappdev", tap(R.id.txtTwitter)!!.dataString)
        assertEquals("https://www.facebook.com/weatherappdev", tap(R.id.txtFacebook)!!.dataString)
        assertEquals(Intent.ACTION_SEND, tap(R.id.txtSendFeedback)!!.action)

        repeat(5) { tap(R.id.image) }
        assertTrue(Prefs(context).getBoolean("logActivity", false))

        tap(R.id.btnOk)
        assertTrue(about.isFinishing)
    }
}
