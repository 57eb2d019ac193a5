package com.zalrotra.weatherinterface

import androidx.activity.OnBackPressedCallback
import androidx.core.view.GravityCompat
import com.zalrotra.ads.AdAppExitDialog

/** Back closes the open drawer first, then asks whether to leave the app. */
class BackPressedCallback(private val activity: WeatherForecastActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val drawer = activity.drawerLayout
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            // The exit question, with the exit ad loaded at launch; its Exit closes the app.
            AdAppExitDialog(activity.exitAdLoader).show(activity.supportFragmentManager, "app_exit")
        }
    }
}
