package com.zalrotra.billing

import android.app.Activity
import android.content.Context
import app.callbacks.CallbackAdapter
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.zalrotra.weatherinterface.purchases.domain.Offer
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The app's side of Google Play Billing: it connects to the store, turns the store's subscription
 * products into [OfferPurchase]s and launches a purchase. Store updates reach
 * [CallbackAdapter.onPurchasesUpdated], which refreshes the user's purchases into [purchaseUpdates].
 * With no store on the device the connection fails, so nothing is listed and nothing is bought.
 */
@Singleton
open class BillingClientManagerImpl @Inject constructor(@ApplicationContext context: Context) {

    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(CallbackAdapter<Any?>(this, 0))
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /** The store's details of each product queried so far, by product id. */
    private val productDetails = HashMap<String, ProductDetails>()

    private val purchases = MutableSharedFlow<List<UserPurchase>>(extraBufferCapacity = 1)

    /** The user's purchases, each time the store reports a change. */
    val purchaseUpdates: SharedFlow<List<UserPurchase>> get() = purchases

    /** Hands the purchases that a refresh finds on to [purchaseUpdates]. */
    val purchaseUpdateListener = PurchasesResponseListener { result, list ->
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            purchases.tryEmit(list.map(::toUserPurchase))
        }
    }

    /** Connects to the store; throws [BillingException] when it can't. */
    open suspend fun prepare() {
        if (billingClient.isReady) return
        val result = suspendCancellableCoroutine { continuation ->
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (continuation.isActive) continuation.resume(billingResult)
                }

                override fun onBillingServiceDisconnected() {
                    if (continuation.isActive) continuation.resume(
                        BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build()
                    )
                }
            })
        }
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            throw BillingException("Billing setup failed: ${result.responseCode} ${result.debugMessage}")
        }
    }

    /**
     * The subscriptions of the offers' products and of [productIds]. Each product is listed once,
     * with the first of [offers] (highest priority first) that the store has for it, else with its
     * base plan.
     */
    open suspend fun queryOfferPurchases(offers: List<Offer>, productIds: List<String>): List<OfferPurchase> {
        val ids = (offers.flatMap { it.skus } + productIds).distinct()
        if (ids.isEmpty()) return listOf()
        val params = QueryProductDetailsParams.newBuilder().setProductList(ids.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it).setProductType(BillingClient.ProductType.SUBS).build()
        }).build()
        val details = suspendCancellableCoroutine<List<ProductDetails>?> { continuation ->
            billingClient.queryProductDetailsAsync(params) { result, list ->
                continuation.resume(if (result.responseCode == BillingClient.BillingResponseCode.OK) list else null)
            }
        } ?: throw BillingException("No product details for $ids")
        val offerIds = offers.sortedByDescending { it.priority }.map { it.offerId }
        return details.mapNotNull { product ->
            productDetails[product.productId] = product
            val storeOffers = product.subscriptionOfferDetails ?: return@mapNotNull null
            val storeOffer = offerIds.firstNotNullOfOrNull { id -> storeOffers.firstOrNull { it.offerId == id } }
                ?: storeOffers.firstOrNull { it.offerId == null } ?: return@mapNotNull null
            OfferPurchase(product.productId, storeOffer.offerId, storeOffer.offerToken,
                storeOffer.pricingPhases.pricingPhaseList.map {
                    OfferPurchase.PricingPhase(it.formattedPrice, it.priceAmountMicros, it.billingPeriod, it.billingCycleCount)
                })
        }
    }

    /**
     * Opens the store's purchase sheet for one listed offer. The outcome comes later through
     * [purchaseUpdates]; a sheet that can't open answers its error here.
     */
    open fun launchBillingFlow(activity: Activity, productId: String, offerToken: String): BillingResult {
        val product = productDetails[productId] ?: return BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
            .setDebugMessage("Unknown product $productId").build()
        return billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).setOfferToken(offerToken).build()
        )).build())
    }

    /** The product of the listed offer whose token is [offerToken], if it was listed. */
    fun productOfOffer(offerToken: String): String? = productDetails.values.firstOrNull { product ->
        product.subscriptionOfferDetails?.any { it.offerToken == offerToken } == true
    }?.productId

    /** The user's subscriptions as the store holds them; throws [BillingException] when it can't answer. */
    open suspend fun queryPurchases(): List<UserPurchase> = suspendCancellableCoroutine { continuation ->
        refreshPurchases { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                continuation.resume(list.map(::toUserPurchase))
            } else {
                continuation.resumeWithException(BillingException("No purchases: ${result.responseCode} ${result.debugMessage}"))
            }
        }
    }

    private fun toUserPurchase(purchase: Purchase) =
        UserPurchase(purchase.products, purchase.purchaseToken, purchase.isAcknowledged)

    /** Asks the store for the user's subscriptions and hands them to [listener]. */
    fun refreshPurchases(listener: PurchasesResponseListener) {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), listener
        )
    }
}
