package com.zalrotra.weatherinterface

import androidx.activity.OnBackPressedCallback

/** Back on the setup screen leaves it with no location picked (the widget is not placed). */
class BackPressCallback(private val activity: LocationSetupActivity) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        activity.finish()
    }
}
