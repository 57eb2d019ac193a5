package com.zalrotra.common

/** State the screens share for the run of the app. */
object Constants {
    /** Set when the user left the remove-ads offer for a purchase rather than dismissing it. */
    @JvmField
    var closedManually = false
}
