/*
 * Base of the weather alerts card. Its static openAlert shows an alert's headline and description
 * in a plain dialog with an OK button, unless the card's activity is finishing.
 */
package com.zalrotra.weather.forecast.current

import android.app.AlertDialog
import android.content.Context
import android.view.View
import com.zalrotra.AppConfig
import com.zalrotra.alerts.model.AlertData
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.utilities.Prefs

/** Base of the weather alerts card: an alert opens in a dialog. */
open class BaseCardWeatherAlert(
    renderData: RenderData,
    view: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCard(renderData, view, prefs, remoteConfig, analytics, iabUtils, appConfig) {

    companion object {
        /**
         * JvmStatic so Java callers can call BaseCardWeatherAlert.openAlert(...) directly.
         */
        @JvmStatic
        fun openAlert(card: BaseCardWeatherAlert, context: Context, alert: AlertData) {
            // A dialog shown for an activity that is finishing has no live window to attach to, so
            // nothing is shown then.
            if (card.renderData.activity.isFinishing) return
            // The OK button has a null listener, so tapping it only dismisses the dialog.
            AlertDialog.Builder(context).setTitle(alert.headline).setMessage(alert.description)
                .setPositiveButton(android.R.string.ok, null).show()
        }
    }
}
