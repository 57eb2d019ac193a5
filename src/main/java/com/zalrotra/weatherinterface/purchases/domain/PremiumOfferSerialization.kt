/*
 * Gson-mapped description of one premium offer: its SKUs, visual styling strings and a date
 * window. getOfferCalendar places the offer in the current year, either by computing the day after
 * the fourth Thursday of November for the black-friday id or by parsing offerDate as month and
 * day. getForwardDate and getBackwardDate shift that anchor by daysForward and daysBackward to
 * give the window ends, and all three return null when the anchor cannot be built.
 */
package com.zalrotra.weatherinterface.purchases.domain

import com.zalrotra.common.addDays
import com.zalrotra.common.toCalendar
import com.zalrotra.common.toDate
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

data class PremiumOfferSerialization(
    @SerializedName("offerId")
    val offerId: String,
    @SerializedName("skus")
    val skus: List<String>,
    @SerializedName("offerDate")
    val offerDate: String?,
    @SerializedName("daysForward")
    val daysForward: Int,
    @SerializedName("daysBackward")
    val daysBackward: Int,
    @SerializedName("priority")
    val priority: Int,
    @SerializedName("layout")
    val layout: String,
    @SerializedName("backgroundColor")
    val backgroundColor: String,
    @SerializedName("offerDetailsTextColor")
    val offerDetailsTextColor: String,
    @SerializedName("offerDetailsBackgroundColor")
    val offerDetailsBackgroundColor: String,
    @SerializedName("titleTextColor")
    val titleTextColor: String,
    @SerializedName("titleTextResource")
    val titleTextResource: String,
    @SerializedName("offerTitleTextColor")
    val offerTitleTextColor: String,
    @SerializedName("offerPeriodTextColor")
    val offerPeriodTextColor: String,
    @SerializedName("btnSubscribeBackgroundColor")
    val btnSubscribeBackgroundColor: String,
    @SerializedName("btnSubscribeTextColor")
    val btnSubscribeTextColor: String,
    @SerializedName("btnSubscribeTextResource")
    val btnSubscribeTextResource: String,
    @SerializedName("offerCycleBackgroundColor")
    val offerCycleBackgroundColor: String,
    @SerializedName("offerCycleTextColor")
    val offerCycleTextColor: String,
    @SerializedName("listItemTextColor")
    val listItemTextColor: String,
    @SerializedName("imageUrl")
    val imageUrl: String?,
    @SerializedName("btnCloseColor")
    val btnCloseColor: String,
    @SerializedName("legalTextColor")
    val legalTextColor: String,
    @SerializedName("offerCycleBorderColor")
    val offerCycleBorderColor: String,
    @SerializedName("offerCycleBorderWidth")
    val offerCycleBorderWidth: Int
) {
    // Any exception, including a parse failure when offerDate is null or malformed, is turned into
    // null by runCatching.
    fun getOfferCalendar(): Calendar? {
        return runCatching {
            if (offerId == "black-friday") {
                val year = Calendar.getInstance().get(Calendar.YEAR)
                val c = Calendar.getInstance()
                c.set(Calendar.YEAR, year)
                // Month index 10 is November because Calendar months are zero-based; the time of
                // day stays at the current moment, unlike in the parsed branch.
                c.set(Calendar.MONTH, 10)
                c.set(Calendar.DAY_OF_MONTH, 1)
                // get the first Thursday in November of this year
                val daysToThursday = (Calendar.THURSDAY - c.get(Calendar.DAY_OF_WEEK) + 7) % 7
                // Example: if the 1st is a Saturday (7), (5 - 7 + 7) % 7 = 5 lands on the 6th,
                // then +21 gives the 27th and +1 the 28th.
                c.add(Calendar.DAY_OF_MONTH, daysToThursday)
                // add 3 weeks to reach the fourth Thursday
                c.add(Calendar.DAY_OF_MONTH, 3 * 7)
                // Black Friday is the day after
                c.add(Calendar.DAY_OF_MONTH, 1)
                c
            } else {
                val year = Calendar.getInstance().get(Calendar.YEAR)
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                // offerDate is expected as MM-dd; the default lenient SimpleDateFormat may roll an
                // out-of-range month or day into a later date instead of failing.
                format.parse("${year}-${offerDate}")?.toCalendar()
            }
        }.getOrNull()
    }

    fun getForwardDate(): Date? {
        return getOfferCalendar()?.addDays(daysForward)?.toDate()
    }

    // daysBackward is negated, so a positive value moves the start earlier than the anchor.
    fun getBackwardDate(): Date? {
        return getOfferCalendar()?.addDays(-daysBackward)?.toDate()
    }
}
