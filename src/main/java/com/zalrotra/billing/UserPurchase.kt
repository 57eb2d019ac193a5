package com.zalrotra.billing

/** One purchase the store holds for the user, with the products it pays for. */
data class UserPurchase(
    val productIds: List<String>,
    val purchaseToken: String,
    val isAcknowledged: Boolean
)
