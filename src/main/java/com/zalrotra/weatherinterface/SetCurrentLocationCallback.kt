package com.zalrotra.weatherinterface

import com.zalrotra.common.Utilities
import com.zalrotra.common.location.Locations
import com.zalrotra.domain.base.Result

/** Logs how the first weather download of a location picked on the setup screen ended. */
class SetCurrentLocationCallback(private val activity: LocationSetupActivity) : (Result<Locations?>) -> Unit {

    override fun invoke(value: Result<Locations?>) {
        val message = if (value is Result.Success && value.data != null) "weather data received" else "no weather data"
        Utilities.writeLogAsync(activity, "[loc] $message")
    }
}
