/*
 * Runs on Dispatchers.IO and hands over to PremiumIconCheck.checkTrialPeriod only when the stored
 * icon theme is premium, appConfig.isWidgetEnabled() is false and no widget preview is active;
 * otherwise it does nothing.
 */
package com.zalrotra.skinning.weathericons.domain

import android.content.Context

import com.zalrotra.AppConfig
import com.zalrotra.domain.base.UseCase
import com.zalrotra.utilities.Prefs

import kotlinx.coroutines.Dispatchers

import timber.log.Timber

class CheckPremiumIconTrialPeriodUseCase(
    private val context: Context,
    private val appConfig: AppConfig,
    private val prefs: Prefs
) : UseCase<Unit?, Unit>(Dispatchers.IO) {

    override suspend fun execute(parameters: Unit?) {

        Timber.tag("[pit]")
        Timber.d("Check premium icon")

        val isPremium = prefs.getBoolean("weatherIconsIsPremium", false)
        val isPreviewWidgets = prefs.getBoolean("preview_premium_widgets", false)
        if (isPremium && !appConfig.isWidgetEnabled() && !isPreviewWidgets) {
            PremiumIconCheck.checkTrialPeriod(context, appConfig, prefs)
        }
    }

}
