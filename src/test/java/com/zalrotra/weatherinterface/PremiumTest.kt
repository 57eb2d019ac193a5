package com.zalrotra.weatherinterface

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.iab.IABUtils
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity
import dagger.hilt.android.testing.BindValue
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    @get:Rule
    val hilt = HiltAndroidRule(this)

    @Inject lateinit var context: Context

    /** The purchase state, paid only where a test says so; the app's own answer is always unpaid. */
    private var paid = false

    @BindValue @JvmField
    val iabUtils: IABUtils = object : IABUtils() {
        override val isSubscribed: Boolean get() = paid
    }

    @Before
    fun setUp() {
        hilt.inject()
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75))
        }
    }

    private fun tomorrowPage() = Robolectric.buildActivity(
        WeatherDetailActivity::class.java,
        Intent(context, WeatherDetailActivity::class.java).putExtra("forecast_type", 9).putExtra("location_index", 0)
    ).setup().visible().get().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun theTomorrowPageStaysLockedUntilPaidAndItsPremiumButtonOpensPremium() {
        val locked = tomorrowPage()
        assertEquals(View.GONE, locked.findViewById<View>(R.id.recycler_view).visibility)
        locked.findViewById<View>(R.id.premium_button).performClick()
        assertEquals(PremiumActivity::class.java.name, shadowOf(locked).nextStartedActivity.component!!.className)

        paid = true
        val open = tomorrowPage()
        assertEquals(View.VISIBLE, open.findViewById<View>(R.id.recycler_view).visibility)
        assertFalse(open.findViewById<View>(R.id.premium_button).visibility == View.VISIBLE)
        assertTrue(WeatherFixtures.texts(open.window.decorView).containsAll(listOf("Morning", "52° / 43°")))
    }
}
