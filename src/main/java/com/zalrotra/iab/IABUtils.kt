package com.zalrotra.iab

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's purchase state. No store is reachable from here and nothing has been bought, so every
 * answer is unpaid: ads are not removed, there is no subscription and no premium.
 */
@Singleton
open class IABUtils @Inject constructor() {

    open val isAdFree: Boolean get() = false

    open val isSubscribed: Boolean get() = false

    open fun isPremium(): Boolean = isAdFree || isSubscribed

    /** A store trial can be taken only where a store offers one: none here. */
    open fun isTrialAvailable(): Boolean = false
}
