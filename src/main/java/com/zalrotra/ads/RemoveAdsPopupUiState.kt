package com.zalrotra.ads

import android.content.Intent
import com.zalrotra.billing.OfferPurchase

/** What the remove-ads offer shows: its loading or error screen, the offers, or the next screen after a purchase. */
sealed class RemoveAdsPopupUiState {
    object LOADING : RemoveAdsPopupUiState()
    object ERROR : RemoveAdsPopupUiState()
    data class SHOW(val uiConfigs: AddOfferUiConfigs, val offers: List<OfferPurchase>) : RemoveAdsPopupUiState()
    data class SUBSCRIBED(val intent: Intent) : RemoveAdsPopupUiState()
}
