/*
 * Reads active offer ids and a style string from the remote config helper and passes both to
 * buildUiConfigs on the Default dispatcher, retrying with the bundled style resource if that
 * throws.
 */
package com.zalrotra.weatherinterface.purchases.domain

import android.content.Context
import com.zalrotra.config.RcHelper
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.domain.base.UseCase
import com.zalrotra.weatherinterface.utilities.getContextString
import kotlinx.coroutines.Dispatchers

/**
 * Builds the subscription UI configurations for the active offers.
 */
class GetSubscriptionUiConfigsUseCase(
    private val context: Context,
    private val rcHelper: RcHelper
) : UseCase<Unit, SubscriptionUiConfigs>(Dispatchers.Default) {

    override suspend fun execute(parameters: Unit): SubscriptionUiConfigs {
        val defaultSubOffers = listOf("black-friday", "christmas", "halloween", "summer", "new-user")
        // The remote value is split on commas without trimming; only an exception thrown by the
        // lookup or the split selects the five default ids.
        val offers = runCatching {
            rcHelper.getString("active_offers").split(",")
        }.getOrDefault(defaultSubOffers)
        // A Throwable from either the remote style read or the build triggers one retry with the
        // same offers; a failure in the retry propagates.
        return try {
            buildUiConfigs(
                context,
                rcHelper.getString("subscription_style_v2"),
                offers = offers
            )
        } catch (e: Throwable) {
            // fall back to the bundled style when the remote one cannot be used
            buildUiConfigs(
                context,
                getContextString(
                    R.string.subscription_style_v2,
                    context
                ),
                offers = offers
            )
        }
    }
}
