package com.zalrotra.ads

import com.zalrotra.billing.OfferPurchase

/** The error screen's OK: the offer can't be shown, so it closes. */
class RemoveAdsPopupErrorClickListener(private val activity: RemoveAdsPopupActivity) {
    fun onClick() {
        activity.gaHelper.sendEvent("remove_ads_popup", "action", "error_ok")
        activity.finish()
    }
}

/** "No thanks": the user turns the offer down. */
class RemoveAdsPopupNoThanksClickListener(private val activity: RemoveAdsPopupActivity) {
    fun onClick() {
        activity.gaHelper.sendEvent("remove_ads_popup", "action", "no_thanks")
        activity.finish()
    }
}

/** The close button. */
class RemoveAdsPopupCloseClickListener(private val activity: RemoveAdsPopupActivity) {
    fun onClick() {
        activity.gaHelper.sendEvent("remove_ads_popup", "action", "close")
        activity.finish()
    }
}

/** An offer card: the store's purchase sheet for its subscription. */
class RemoveAdsPopupOfferClickListener(private val activity: RemoveAdsPopupActivity, private val offer: OfferPurchase?) {
    fun onClick() {
        offer ?: return
        activity.gaHelper.sendEvent("remove_ads_popup", "offer", offer.productId)
        activity.viewModel.launchPurchase(activity, offer)
    }
}
