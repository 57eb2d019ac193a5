package com.zalrotra.weatherinterface

import android.content.Intent
import android.widget.Toast
import com.zalrotra.common.location.Locations
import com.zalrotra.domain.base.Result
import com.zalrotra.senseflipclockweather.R

/** Opens a screen the view model asks for. */
class LaunchEventObserver(private val activity: WeatherForecastActivity) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        activity.startActivityFlagged(intent)
    }
}

/** A finished weather update: the progress goes away and the pages redraw, or an error shows. */
class UpdateEventObserver(private val activity: WeatherForecastActivity) : (Result<Locations?>) -> Unit {
    override fun invoke(result: Result<Locations?>) {
        activity.dismissLoadingDialog()
        activity.swipeRefreshLayout?.isRefreshing = false
        if (result is Result.Success && result.data != null) {
            activity.refreshAll(true)
        } else {
            Toast.makeText(activity, R.string.msg_update_failed, Toast.LENGTH_SHORT).show()
        }
    }
}

/** Whether an interstitial is ready to show for an action. */
class AdEventObserver(private val activity: WeatherForecastActivity) : (Boolean) -> Unit {
    override fun invoke(ready: Boolean) {
        activity.interstitialReady = ready
    }
}

/** A background request ended with a message: the progress goes away and the message shows. */
class SetupUiObserver(private val activity: WeatherForecastActivity) : (Int) -> Unit {
    override fun invoke(message: Int) {
        activity.dismissLoadingDialog()
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
