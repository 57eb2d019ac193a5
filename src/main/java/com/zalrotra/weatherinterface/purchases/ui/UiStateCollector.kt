/*
 * Builds the subscription screen's offer list by loading the UI configs, preparing the billing
 * client and querying the configured offers. It then orders and filters the offers by billing
 * period, records a preselected offer on the view model and emits the offers with the configs. Any
 * exception from billing, or an empty filtered result, is emitted as an empty list with the
 * configs.
 */
package com.zalrotra.weatherinterface.purchases.ui

import com.zalrotra.billing.BillingException
import com.zalrotra.billing.OfferPurchase
import com.zalrotra.domain.base.resultOrError
import com.zalrotra.logger.LogHelper
import com.zalrotra.weatherinterface.purchases.domain.GetSubscriptionUiConfigsUseCase
import com.zalrotra.weatherinterface.purchases.domain.SubscriptionUiConfigs
import kotlinx.coroutines.flow.FlowCollector

class UiStateCollector(
    private val getSubscriptionUiConfigsUseCase: GetSubscriptionUiConfigsUseCase,
    private val viewModel: PurchasesViewModel
) {
    suspend operator fun invoke(flowCollector: FlowCollector<Pair<List<OfferPurchase>, SubscriptionUiConfigs>>) {
        val configsResult = getSubscriptionUiConfigsUseCase(Unit)
        // This runs before the try, so a null result fails here and reaches the caller instead of
        // the empty-list emission.
        val configs = configsResult.resultOrError()!!
        try {
            viewModel.billingClientManager.prepare()
            // get the purchases for the configured offers
            val subscriptionOffers =
                viewModel.billingClientManager.queryOfferPurchases(configs.offers, listOf())
            // sortedBy places null keys first, so offers without phases lead, but the filter below
            // drops them because any is false on an empty list. For example, first-phase periods
            // 12, 1, 3 become 1, 3, 12.
            val sortedOffers = subscriptionOffers.sortedBy { it.phases.firstOrNull()?.billingPeriod }

            val offersToDisplay = sortedOffers.filter { o ->
                o.phases.any { b -> b.billingPeriod in configs.visiblePeriods }
            }
            if (offersToDisplay.isEmpty()) {
                LogHelper.logException(
                    BillingException(
                        "No matching purchases found " +
                                "for periods " + configs.visiblePeriods + ", " +
                                "purchases = " + sortedOffers.map { offer ->
                            offer.phases.map { bd ->
                                bd.billingPeriod
                            }
                        }
                    )
                )
                flowCollector.emit(Pair(listOf(), configs))
                return
            }
            // pre-select the preselected offer
            var selectedOffer = offersToDisplay.firstOrNull {
                it.phases.find { bd -> bd.billingPeriod == configs.optionPreselectSelectedMonth } != null
            }
            if (selectedOffer == null) {
                // pre-select the first offer
                selectedOffer = offersToDisplay.first()
            }
            // Set before emitting, so collectors get the list with a selection already in place.
            viewModel.selectedOffer.value = selectedOffer
            flowCollector.emit(Pair(offersToDisplay, configs))
        } catch (ex: Exception) {
            flowCollector.emit(Pair(listOf(), configs))
        }
    }
}
