/*
 * Builds the premium screen's single state stream by merging two sources. The first is a flow in
 * which UiStateCollector emits the store's purchases with the subscription style, each mapped to
 * SHOW. The second is purchaseEvents, whose intents become SUBSCRIBED. The stream starts as
 * LOADING and is shared eagerly in viewModelScope, so loading begins when the view model is
 * created, not when the screen subscribes. launchPurchase starts collecting the billing client's
 * purchase updates, opens the store sheet and reports a failed start on purchaseErrors.
 */
package com.zalrotra.weatherinterface.purchases.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.zalrotra.AppConfig
import com.zalrotra.ads.AdHelper
import com.zalrotra.analytics.GaHelper
import com.zalrotra.billing.BillingClientManagerImpl
import com.zalrotra.billing.OfferPurchase
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.weatherinterface.purchases.domain.GetSubscriptionUiConfigsUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The premium screen's state: the store's offers for the subscription config (see
 * [UiStateCollector]), then a purchase launched from them (see [LaunchBillingFlowCollector]).
 */
@HiltViewModel
class PurchasesViewModel @Inject constructor(
    val savedState: SavedStateHandle,
    @ApplicationContext val context: Context,
    val appConfig: AppConfig,
    val gaHelper: GaHelper,
    val adHelper: AdHelper,
    val iabUtils: IABUtils,
    val billingClientManager: BillingClientManagerImpl,
    rcHelper: RcHelper
) : ViewModel() {

    /** The offer the subscribe button buys. */
    val selectedOffer = MutableStateFlow<OfferPurchase?>(null)

    /** The forecast screen to open once a purchase went through. */
    val purchaseEvents = MutableSharedFlow<Intent>(extraBufferCapacity = 1)

    /** The message of a purchase that the store could not start. */
    val purchaseErrors = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    private val uiStateCollector = UiStateCollector(GetSubscriptionUiConfigsUseCase(context, rcHelper), this)

    /**
     * catch covers only the offers branch: a failure there becomes ERROR and that branch ends,
     * while purchaseEvents can still produce SUBSCRIBED afterwards. Each SHOW records the offer id
     * selected at the moment it is built.
     */
    val uiState: StateFlow<SubscriptionUiState> = merge(
        flow { uiStateCollector(this) }
            .map<_, SubscriptionUiState> { (purchases, configs) ->
                SubscriptionUiState.SHOW(purchases, configs, selectedOffer.value?.offerId)
            }
            .catch { emit(SubscriptionUiState.ERROR) },
        purchaseEvents.map { SubscriptionUiState.SUBSCRIBED(it) }
    ).stateIn(viewModelScope, SharingStarted.Eagerly, SubscriptionUiState.LOADING)

    /**
     * Only one purchase-update collection runs at a time, because each launch cancels the one
     * before it.
     */
    private var purchaseJob: Job? = null

    /** Opens the store's purchase sheet; the purchases it reports go to [LaunchBillingFlowCollector]. */
    fun launchPurchase(activity: Activity, productId: String, offerToken: String) {
        // The collector gets the offerId of the current SHOW state, or null when the screen is in
        // any other state.
        val collector = LaunchBillingFlowCollector(this, (uiState.value as? SubscriptionUiState.SHOW)?.offerId, productId)
        purchaseJob?.cancel()
        // Runs in viewModelScope, so it ends when the view model is cleared or when the next
        // purchase replaces it.
        purchaseJob = viewModelScope.launch {
            billingClientManager.purchaseUpdates.collect { collector(it) }
        }
        val result = billingClientManager.launchBillingFlow(activity, productId, offerToken)
        // Any response code other than OK emits the failure message. The buffer of one lets
        // tryEmit succeed while the collector is busy. With no collector, for example while the
        // screen is stopped, the message is dropped because the flow replays nothing.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            purchaseErrors.tryEmit(R.string.premium_purchase_failed)
        }
    }
}
