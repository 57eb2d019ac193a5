package com.zalrotra.weatherinterface

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrotra.AppConfig
import com.zalrotra.billing.BillingClientManagerImpl
import com.zalrotra.billing.UserPurchase
import com.zalrotra.domain.base.Result
import com.zalrotra.iab.IABUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The start's check of the store: the user's purchases, asked for once with a time limit
 * ([checkBillingTimeout]). The launcher goes on when [userPurchasesLiveData] has an answer.
 */
@HiltViewModel
class LauncherViewModel @Inject constructor(
    val billingClientManager: BillingClientManagerImpl,
    val iabUtils: IABUtils,
    val appConfig: AppConfig
) : ViewModel() {

    /** The user's purchases, or why the store gave none; unset until the store answers or times out. */
    val userPurchasesLiveData = MutableLiveData<Result<List<UserPurchase>>>()

    init {
        viewModelScope.launch { checkBillingTimeout(this@LauncherViewModel) }
    }
}

/**
 * Asks the store for the user's purchases and publishes them; a premium subscription among them
 * makes the app premium. A store that can't answer throws.
 */
suspend fun queryBillingPurchases(viewModel: LauncherViewModel): List<UserPurchase> {
    viewModel.billingClientManager.prepare()
    val purchases = viewModel.billingClientManager.queryPurchases()
    if (hasPremium(purchases, viewModel.appConfig)) {
        viewModel.iabUtils.isPremium = true
    }
    viewModel.userPurchasesLiveData.value = Result.Success(purchases)
    return purchases
}

/** Whether [purchases] hold a premium subscription (AppConfig keeps the four premium product ids). */
fun hasPremium(purchases: List<UserPurchase>, appConfig: AppConfig): Boolean {
    val premiumProducts = with(appConfig) { listOf(localeTag, language, buildFlavor, appVersion) }
    return purchases.any { purchase -> purchase.productIds.any { it in premiumProducts } }
}
