/*
 * Runs the billing purchase query with a 3000 ms limit and posts a Result.Error to
 * userPurchasesLiveData if it times out or throws. A query that finishes in time posts nothing
 * from here.
 */
package com.zalrotra.weatherinterface

import com.zalrotra.domain.base.Result
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

suspend fun checkBillingTimeout(viewModel: LauncherViewModel) {
    try {
        Timber.d("[launch] [vm] [iab] start billing service")
        // null when the billing query did not finish within the timeout
        val result = withTimeoutOrNull(3000L) {
            queryBillingPurchases(viewModel)
        }

        if (result == null) {
            Timber.d("[launch] [vm] [iab] billing timeout")
            viewModel.userPurchasesLiveData.value = Result.Error(Exception("Billing timeout"))
        }
    } catch (e: Exception) {
        Timber.d("[launch] [vm] [iab] Error collecting user purchases, %s", e.message)
        // Assigning a LiveData value must happen on the main thread, so this function must be
        // called on it.
        viewModel.userPurchasesLiveData.value = Result.Error(e)
    }
}
