/*
 * Checks how the subscription style stored in a string resource turns into offers. The first test
 * parses the second offer in that style with Gson and checks the date it computes. The second test
 * swaps in a list of offers made by offer() and passes it through buildUiConfigs with a list of
 * allowed ids. That test expects only offers that are both allowed and, if dated, inside their
 * window around today. Robolectric supplies the context that reads the resource.
 */
package com.zalrotra.weatherinterface.purchases

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.weatherinterface.purchases.domain.PremiumOfferSerialization
import com.zalrotra.weatherinterface.purchases.domain.buildUiConfigs
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubscriptionConfigTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Round-trips the style's first offer through toString, so each call edits its own copy. A
     * null date is written as JSONObject.NULL, so the key stays present with a null value.
     */
    private fun offer(id: String, date: String?, backward: Int = 0, forward: Int = 0) =
        JSONObject(JSONObject(context.getString(R.string.subscription_style_v2)).getJSONArray("offers").getJSONObject(0).toString())
            .put("offerId", id).put("offerDate", date ?: JSONObject.NULL).put("daysBackward", backward).put("daysForward", forward)

    @Test
    fun blackFridayIsTheDayAfterNovembersFourthThursday() {
        val style = JSONObject(context.getString(R.string.subscription_style_v2))
        val blackFriday = com.google.gson.Gson().fromJson(style.getJSONArray("offers").getJSONObject(1).toString(), PremiumOfferSerialization::class.java)
        val day = blackFriday.getOfferCalendar()!!
        assertEquals("black-friday", blackFriday.offerId)
        assertEquals(Calendar.NOVEMBER, day[Calendar.MONTH])
        assertEquals(Calendar.FRIDAY, day[Calendar.DAY_OF_WEEK])
        // November's fourth Thursday falls on day 22 to 28, so the Friday after it falls on 23 to
        // 29.
        assertTrue(day[Calendar.DAY_OF_MONTH] in 23..29)
    }

    @Test
    fun onlyNamedOffersRunAndADatedOneOnlyInsideItsWindow() {
        val today = SimpleDateFormat("MM-dd", Locale.ENGLISH).format(Calendar.getInstance().time)
        // Six months ahead, a window of one day on each side can never contain today.
        val farAway = SimpleDateFormat("MM-dd", Locale.ENGLISH).format(Calendar.getInstance().apply { add(Calendar.MONTH, 6) }.time)
        val style = JSONObject(context.getString(R.string.subscription_style_v2)).put("offers", JSONArray(listOf(
            offer("always", null), offer("today", today, 1, 1), offer("later", farAway, 1, 1), offer("unnamed", null)
        )))
        // "unnamed" is left out of the allowed ids, and "later" is outside its window, so only
        // "always" and "today" should remain, in input order.
        val configs = buildUiConfigs(context, style.toString(), listOf("always", "today", "later"))
        assertEquals(listOf("always", "today"), configs.offers.map { it.offerId })
        assertEquals(listOf(1, 12), configs.visiblePeriods)
        assertEquals(R.string.premium_title, configs.titleTextResource)
    }
}
