package com.zalrotra.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.zalrotra.AppConfig
import com.zalrotra.billing.BillingClientManagerImpl
import com.zalrotra.billing.OfferPurchase
import com.zalrotra.iab.IABUtils
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.weatherinterface.WeatherForecastActivity
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn

/**
 * The remove-ads offer: its look (the bundled `remove_ads_popup_style`), then the store's remove-ads
 * subscriptions, or the error screen when the store can't answer; a remove-ads purchase the store
 * reports removes the ads and goes on to the forecast screen.
 */
@HiltViewModel
class RemoveAdsPopupViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val appConfig: AppConfig,
    private val iabUtils: IABUtils,
    private val billingClientManager: BillingClientManagerImpl
) : ViewModel() {

    /** The remove-ads subscriptions, 1 and 12 months (AppConfig keeps their product ids under these names). */
    private val productIds = listOf(appConfig.deviceId, appConfig.unitsLabel)

    /** The message of a purchase that the store could not start. */
    val purchaseErrors = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    val uiState: StateFlow<RemoveAdsPopupUiState> = merge(
        flow<RemoveAdsPopupUiState> {
            val uiConfigs = buildAddOfferUiConfigs(context, context.getString(R.string.remove_ads_popup_style))
            billingClientManager.prepare()
            val offers = billingClientManager.queryOfferPurchases(listOf(), productIds)
            emit(RemoveAdsPopupUiState.SHOW(uiConfigs, offers.sortedBy { it.basePhase.billingPeriodMonths }))
        }.catch { emit(RemoveAdsPopupUiState.ERROR) },
        billingClientManager.purchaseUpdates
            .filter { purchases -> purchases.any { purchase -> purchase.productIds.any { it in productIds } } }
            .map {
                iabUtils.hasRemovedAds = true
                RemoveAdsPopupUiState.SUBSCRIBED(Intent(context, WeatherForecastActivity::class.java))
            }
    ).stateIn(viewModelScope, SharingStarted.Eagerly, RemoveAdsPopupUiState.LOADING)

    /** Opens the store's purchase sheet for [offer]; its outcome comes through the store's purchase updates. */
    fun launchPurchase(activity: Activity, offer: OfferPurchase) {
        val result = billingClientManager.launchBillingFlow(activity, offer.productId, offer.offerToken)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            purchaseErrors.tryEmit(R.string.premium_purchase_failed)
        }
    }
}
