package com.zalrotra.weatherinterface.purchases.domain

/** A special offer that is running now: its store offer id, the products it applies to, its rank. */
data class Offer(
    val offerId: String,
    val skus: List<String>,
    val priority: Int
)
