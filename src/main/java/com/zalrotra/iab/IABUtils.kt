package com.zalrotra.iab

import com.zalrotra.utilities.Prefs
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's purchase state. No store is reachable from here and nothing has been bought, so every
 * answer is unpaid: ads are not removed, there is no subscription and no premium. Only a purchase
 * that the store reports (LaunchBillingFlowCollector) sets [isPremium].
 */
@Singleton
open class IABUtils @Inject constructor() {

    open val isAdFree: Boolean get() = false

    open val isSubscribed: Boolean get() = false

    @Inject lateinit var prefs: Prefs

    /** Set when the store reports a premium purchase in this run. */
    @get:JvmName("hasBoughtPremium") @set:JvmName("setBoughtPremium")
    var isPremium: Boolean = false

    open fun isPremium(): Boolean = isPremium || isAdFree || isSubscribed

    /** A store trial can be taken only where a store offers one: none here. */
    open fun isTrialAvailable(): Boolean = false
}
