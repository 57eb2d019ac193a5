package com.zalrotra.weatherinterface

import timber.log.Timber

/**
 * The app-open ad finished loading (or failed): unless the wait already timed out (which drew the
 * screen), the timer stops and the ad shows if one came, else the screen is drawn.
 */
class PrepareUiListener(private val activity: WeatherForecastActivity, private val fetchTime: Long) : Runnable {
    override fun run() {
        Timber.d("[aoa] load ended after %d ms", System.currentTimeMillis() - fetchTime)
        if (activity.appOpenTimedOut) return
        activity.loadTimer?.cancel()
        if (activity.adHelper.appOpenManager?.isAdAvailable(activity.application) == true) {
            activity.showAppOpenAd()
        } else {
            activity.drawUi()
        }
    }
}

/** The app-open ad was closed: the time is kept and the screen is drawn. */
class ShowAppOpenAdListener(private val activity: WeatherForecastActivity) : Runnable {
    override fun run() {
        activity.viewModel.lastAdDismissTime = System.currentTimeMillis()
        if (!activity.uiReady) activity.drawUi()
    }
}
