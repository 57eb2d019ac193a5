/*
 * Models the subscription screen as loading, error, showing the offers with their configs and
 * optional offer id, or subscribed with an Intent to launch.
 */
package com.zalrotra.weatherinterface.purchases.ui

import android.content.Intent
import com.zalrotra.billing.OfferPurchase
import com.zalrotra.weatherinterface.purchases.domain.SubscriptionUiConfigs

sealed interface SubscriptionUiState {
    object LOADING : SubscriptionUiState
    object ERROR : SubscriptionUiState
    data class SHOW(
        val purchases: List<OfferPurchase>,
        val uiConfigs: SubscriptionUiConfigs,
        val offerId: String?
    ) : SubscriptionUiState
    data class SUBSCRIBED(
        val intent: Intent
    ) : SubscriptionUiState
}
