/*
 * Tests the premium screen, the remove-ads popup, the purchase check at start-up and the paid lock
 * on the tomorrow page. Hilt is given two replacements: an IABUtils whose subscription answer is
 * the paid field, and a BillingClientManagerImpl that returns storeOffers and storePurchases when
 * those are set. When a field is left null the real billing client is asked, and the tests expect
 * it to find no store. This covers both the no-store error path and screens built from given
 * offers. setUp leaves Oslo as the only location, which the tomorrow page and the forecast screen
 * use at index 0.
 */
package com.zalrotra.weatherinterface

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.WeatherFixtures
import com.zalrotra.billing.BillingClientManagerImpl
import com.zalrotra.billing.OfferPurchase
import com.zalrotra.billing.UserPurchase
import com.zalrotra.weatherinterface.launcher.LauncherActivity
import com.zalrotra.weatherinterface.purchases.domain.Offer
import com.zalrotra.weatherinterface.purchases.ui.SubscriptionUiState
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
import org.robolectric.shadows.ShadowToast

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

    /** The store's offers: null asks the real billing client, which finds no store here. */
    private var storeOffers: List<OfferPurchase>? = null

    @BindValue @JvmField
    val billing: BillingClientManagerImpl = object : BillingClientManagerImpl(ApplicationProvider.getApplicationContext()) {
        // When offers are given, the real prepare is skipped, so no store connection is attempted.
        override suspend fun prepare() {
            if (storeOffers == null) super.prepare()
        }

        // The given offers are returned whatever offers and productIds are asked for, leaving it
        // to the screens to choose which to show.
        override suspend fun queryOfferPurchases(offers: List<Offer>, productIds: List<String>) =
            storeOffers ?: super.queryOfferPurchases(offers, productIds)

        // storePurchases is declared below but read only when queried, after the whole test object
        // is built, so it is already initialized by then.
        override suspend fun queryPurchases() = storePurchases ?: super.queryPurchases()
    }

    /** The user's purchases as the store reports them; null asks the real billing client. */
    private var storePurchases: List<UserPurchase>? = null

    @Before
    fun setUp() {
        // Injection first, so context is set before Locations is used.
        hilt.inject()
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75))
        }
    }

    private fun premiumScreen(): PremiumActivity {
        val activity = Robolectric.buildActivity(
            PremiumActivity::class.java, Intent(context, PremiumActivity::class.java).putExtra("source_action", "sliding_menu")
        ).setup().visible().get()
        // Waits until the view model leaves LOADING, whether offers were found or found missing;
        // the extra idle lets the views draw that state.
        WeatherFixtures.idleUntil { activity.viewModel.uiState.value != SubscriptionUiState.LOADING }
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Builds an offer with a single pricing phase whose period is P<months>M; e.g. months 12 gives
     * product sub_12m, token "token12" and period P12M.
     */
    private fun monthly(months: Int, price: String, product: String = "sub_${months}m") = OfferPurchase(
        product, null, "token$months",
        listOf(OfferPurchase.PricingPhase(price, 1_000_000L, "P${months}M", 0))
    )

    @Test
    fun withNoStoreThePremiumScreenShowsItsStyleAndNoOffers() {
        val activity = premiumScreen()
        val shown = WeatherFixtures.texts(activity.window.decorView)
        // With no store, the generic premium texts and the offers-unavailable message show, the
        // status text is visible and subscribe is disabled.
        assertTrue(shown.toString(), shown.containsAll(listOf("Get premium", "No ads", activity.getString(R.string.premium_offers_unavailable))))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.status_text).visibility)
        assertFalse(activity.findViewById<View>(R.id.btn_subscribe).isEnabled)
    }

    @Test
    fun theStoreOffersOfTheVisiblePeriodsAreListedAndABuyThatTheStoreCantStartStaysUnpaid() {
        // Three offers are given, but only some of their periods are shown.
        storeOffers = listOf(monthly(1, "€3"), monthly(3, "€8"), monthly(12, "€20"))
        val activity = premiumScreen()
        val shown = WeatherFixtures.texts(activity.window.decorView)
        // the bundled style shows the 1- and 12-month periods and preselects 12 months
        assertTrue(shown.toString(), shown.containsAll(listOf("Monthly", "Yearly", "Save 40%")))
        // The 3-month offer is left out even though the store returns it.
        assertFalse(shown.contains("3 months"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.status_text).visibility)
        // The yearly offer is the one preselected.
        assertEquals("sub_12m", activity.viewModel.selectedOffer.value!!.productId)

        // Buying goes through the real billing client's purchase path, which cannot start here, so
        // a failure toast shows and the user stays unpaid on the screen.
        activity.findViewById<View>(R.id.btn_subscribe).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.premium_purchase_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(iabUtils.isPremium())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aPremiumSubscriptionThatTheStoreReportsAtTheStartMakesTheAppPremium() {
        // An empty list, unlike null, still makes prepare skip the store.
        storeOffers = listOf()
        // The store reports a single purchase of sub_12m_premium.
        storePurchases = listOf(UserPurchase(listOf("sub_12m_premium"), "token", true))
        // locationInitialized true sets the launcher on its path to the forecast screen, at whose
        // end it finishes; the wait below keys on that.
        com.zalrotra.utilities.Prefs(context).putBoolean("locationInitialized", true)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        WeatherFixtures.idleUntil { launcher.isFinishing }
        assertTrue(launcher.isFinishing)
        // paid stays false in this test, so the premium state checked here is the one set from the
        // reported purchase.
        assertTrue(iabUtils.isPremium())
    }

    /**
     * Opens the detail screen for location 0 (Oslo) with the forecast_type this test uses for
     * tomorrow, idling the main looper once it is visible.
     */
    private fun tomorrowPage() = Robolectric.buildActivity(
        WeatherDetailActivity::class.java,
        Intent(context, WeatherDetailActivity::class.java).putExtra("forecast_type", 9).putExtra("location_index", 0)
    ).setup().visible().get().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun theTomorrowPageStaysLockedUntilPaidAndItsPremiumButtonOpensPremium() {
        val locked = tomorrowPage()
        // Unpaid: the day's list is hidden and the premium button is offered.
        assertEquals(View.GONE, locked.findViewById<View>(R.id.recycler_view).visibility)
        locked.findViewById<View>(R.id.premium_button).performClick()
        assertEquals(PremiumActivity::class.java.name, shadowOf(locked).nextStartedActivity.component!!.className)

        // Only the second page, opened after this, sees a subscribed user.
        paid = true
        val open = tomorrowPage()
        // the page loads its day in the background
        WeatherFixtures.idleUntil { WeatherFixtures.texts(open.window.decorView).contains("Morning") }
        assertEquals(View.VISIBLE, open.findViewById<View>(R.id.recycler_view).visibility)
        assertFalse(open.findViewById<View>(R.id.premium_button).visibility == View.VISIBLE)
        // The paid page shows the day's parts with their high and low temperatures.
        assertTrue(WeatherFixtures.texts(open.window.decorView).containsAll(listOf("Morning", "52° / 43°")))
    }

    /** The remove-ads offer as the forecast screen's drawer item 85 opens it. */
    private fun removeAdsPopup(): com.zalrotra.ads.RemoveAdsPopupActivity {
        // The forecast screen needs Firebase set up, as the app's Application does.
        com.google.firebase.FirebaseApp.initializeApp(context)
        val forecast = WeatherFixtures.openForecastScreen(Intent(context, WeatherForecastActivity::class.java))
        // Calls the navigation listener directly with a RoboMenuItem of id 85, so no drawer has to
        // be opened.
        forecast.get().navigationListener.onNavigationItemSelected(org.robolectric.fakes.RoboMenuItem(85))
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(forecast.get()).nextStartedActivity
        // The forecast screen is destroyed before the popup opens, so it does not outlive the
        // test.
        forecast.pause().stop().destroy()
        val popup = Robolectric.buildActivity(com.zalrotra.ads.RemoveAdsPopupActivity::class.java, opened).setup().visible().get()
        // Waits until the popup's view model leaves LOADING, then idles so the result is drawn.
        WeatherFixtures.idleUntil { popup.viewModel.uiState.value != com.zalrotra.ads.RemoveAdsPopupUiState.LOADING }
        shadowOf(Looper.getMainLooper()).idle()
        return popup
    }

    @Test
    fun withNoStoreTheRemoveAdsOfferShowsItsErrorAndOkClosesIt() {
        val popup = removeAdsPopup()
        // With no store, the popup shows its remove_ads_error text.
        assertTrue(WeatherFixtures.texts(popup.window.decorView).contains(popup.getString(R.string.remove_ads_error)))
        popup.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(popup.isFinishing)
    }

    @Test
    fun theRemoveAdsOfferListsTheStoresOffersAndThePremiumCardAndClosesUnpaid() {
        // Two remove-ads offers, one monthly and one yearly.
        storeOffers = listOf(monthly(1, "€1", "sub_01m_remove_ads"), monthly(12, "€9", "sub_12m_remove_ads"))
        val popup = removeAdsPopup()
        val offers = popup.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_offers)
        // The list is measured and laid out by hand at 1000 by 2000 so that the RecyclerView
        // creates its rows and their texts can be read.
        offers.measure(0, 0)
        offers.layout(0, 0, 1000, 2000)
        // Three items: the two store offers plus the premium card.
        assertEquals(3, offers.adapter!!.itemCount)
        val shown = WeatherFixtures.texts(offers)
        assertTrue(shown.toString(), shown.containsAll(listOf("No ads - 1 month", "No ads - 12 months", "Premium")))
        popup.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(popup.isFinishing)
        // A second popup checks that continue closes it as well.
        val again = removeAdsPopup()
        again.findViewById<View>(R.id.btn_continue).performClick()
        assertTrue(again.isFinishing)
        // Neither closing path buys anything: the user is neither premium nor ad-free.
        assertFalse(iabUtils.isPremium() || iabUtils.isAdFree)
    }
}
