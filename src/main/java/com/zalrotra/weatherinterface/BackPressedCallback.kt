package com.zalrotra.weatherinterface

import androidx.activity.OnBackPressedCallback
import androidx.core.view.GravityCompat

/** Back closes the open drawer first, then leaves the app. */
class BackPressedCallback(private val activity: WeatherForecastActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val drawer = activity.drawerLayout
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            activity.finish()
        }
    }
}
