package com.zalrotra.iab

import android.app.Activity
import com.zalrotra.billing.BillingClientManagerImpl
import com.zalrotra.utilities.Prefs
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's purchase state. No store is reachable from here and nothing has been bought, so every
 * answer is unpaid: ads are not removed, there is no subscription and no premium. Only a purchase
 * that the store reports (LaunchBillingFlowCollector, the remove-ads offer) sets [isPremium] or
 * [hasRemovedAds].
 */
@Singleton
open class IABUtils @Inject constructor() {

    open val isAdFree: Boolean get() = hasRemovedAds

    /** Set when the store reports a remove-ads purchase in this run. */
    var hasRemovedAds = false

    open val isSubscribed: Boolean get() = false

    @Inject lateinit var prefs: Prefs

    @Inject lateinit var billingClientManager: BillingClientManagerImpl

    /** Whether purchases go through the store's test flow: never in this app. */
    open val isInTestMode: Boolean get() = false

    /** Opens the store's purchase sheet for the listed offer whose token is [offerToken]. */
    open fun startIAPFlow(activity: Activity, offerToken: String) {
        val productId = billingClientManager.productOfOffer(offerToken) ?: return
        billingClientManager.launchBillingFlow(activity, productId, offerToken)
    }

    /** Set when the store reports a premium purchase in this run. */
    @get:JvmName("hasBoughtPremium") @set:JvmName("setBoughtPremium")
    var isPremium: Boolean = false

    open fun isPremium(): Boolean = isPremium || isAdFree || isSubscribed

    /** A store trial can be taken only where a store offers one: none here. */
    open fun isTrialAvailable(): Boolean = false
}
