package com.zalrotra.weatherinterface

import com.zalrotra.AppConfig

/** The drawer header's report back to the main screen: its remove-ads button opens the premium offer. */
class SlideListener(private val activity: WeatherForecastActivity) : AppConfig.MainActivityCallback {
    override fun onReady() {}

    override fun onStopped() {
        activity.drawerLayout?.closeDrawers()
    }

    override fun closeDrawer() {
        activity.drawerLayout?.closeDrawers()
    }

    override fun onRemoveAdsClick(appConfig: AppConfig) {
        activity.openPremium("sliding_menu_header")
    }
}
