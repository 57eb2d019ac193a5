/*
 * Reacts to a list of completed purchases after a billing flow for one requested product, and
 * stops unless some purchase includes that product. It then walks every product id of every
 * purchase. Ids equal to appConfig.localeTag, buildFlavor or language log an analytics event with
 * the saved source_action value and, when set, the offer id. Ads state is refreshed for every id.
 * Ids equal to any of those three or to appVersion mark the user premium, persist the flag and
 * emit an Intent for WeatherForecastActivity through viewModel.purchaseEvents.
 */
package com.zalrotra.weatherinterface.purchases.ui

import android.content.Intent
import com.zalrotra.billing.UserPurchase
import com.zalrotra.weatherinterface.WeatherForecastActivity

class LaunchBillingFlowCollector(
    private val viewModel: PurchasesViewModel,
    private val offerId: String?,
    private val productId: String
) {
    /**
     * Only the guard uses the requested productId; once it passes, all purchases in the list are
     * processed, including ones that do not hold that product.
     */
    suspend operator fun invoke(purchases: List<UserPurchase>) {
        // Only continue when one of the purchases contains the requested product
        purchases.firstOrNull { p ->
            p.productIds.contains(productId)
        } ?: return

        // Read once and passed to every event as is, so it is null when the saved state has no
        // source_action entry.
        val source = viewModel.savedState.get<String>("source_action")

        purchases.
        forEach {
            // This lambda parameter shadows the constructor's productId, so from here on productId
            // is the purchase's own id, not the requested one.
            it.productIds.forEach { productId ->
                when (productId) {
                    // The first matching branch wins; an id matching none of these three logs
                    // nothing but still reaches the ads update and the second when.
                    viewModel.appConfig.localeTag -> {
                        // 1 month
                        viewModel.gaHelper.logEvent(
                            "iap_premium_sub_1m",
                            "source",
                            source
                        )
                        offerId?.let {
                            viewModel.gaHelper.logEvent(
                                "iap_premium_sub_1m",
                                "offer_id",
                                offerId
                            )
                        }
                    }

                    viewModel.appConfig.buildFlavor -> {
                        // 12 months
                        viewModel.gaHelper.logEvent(
                            "iap_premium_sub_12m",
                            "source",
                            source
                        )
                        offerId?.let {
                            viewModel.gaHelper.logEvent(
                                "iap_premium_sub_12m",
                                "offer_id",
                                offerId
                            )
                        }
                    }

                    viewModel.appConfig.language -> {
                        // 3 months
                        viewModel.gaHelper.logEvent(
                            "iap_premium_sub_3m",
                            "source",
                            source
                        )
                        offerId?.let {
                            viewModel.gaHelper.logEvent(
                                "iap_premium_sub_3m",
                                "offer_id",
                                offerId
                            )
                        }
                    }
                }

                // Runs for every product id, matched or not, passing the inverse of
                // isLocationEnabled.
                viewModel.adHelper.updateAdsState(
                    viewModel.context,
                    !viewModel.appConfig.isLocationEnabled()
                )

                when (productId) {
                    // A matching id sets premium in memory and in prefs under key_premium; a
                    // purchase holding two matching ids emits two intents.
                    viewModel.appConfig.localeTag, viewModel.appConfig.language, viewModel.appConfig.buildFlavor -> {
                        viewModel.iabUtils.isPremium = true
                        viewModel.iabUtils.prefs.putBoolean("key_premium", true)
                        viewModel.adHelper.updateAdsState(
                            viewModel.context,
                            !viewModel.appConfig.isLocationEnabled()
                        )
                        val intent = Intent(viewModel.context, WeatherForecastActivity::class.java)
                        intent.putExtra("new_premium_subscription", true)
                        viewModel.purchaseEvents.tryEmit(intent)
                    }

                    // Gets the same premium handling as the branch above, though no analytics
                    // event was logged for this id.
                    viewModel.appConfig.appVersion -> {
                        viewModel.iabUtils.isPremium = true
                        viewModel.iabUtils.prefs.putBoolean("key_premium", true)
                        viewModel.adHelper.updateAdsState(
                            viewModel.context,
                            !viewModel.appConfig.isLocationEnabled()
                        )
                        val intent = Intent(viewModel.context, WeatherForecastActivity::class.java)
                        intent.putExtra("new_premium_subscription", true)
                        viewModel.purchaseEvents.tryEmit(intent)
                    }
                }
            }
        }
    }
}
