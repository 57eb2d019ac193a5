/*
 * Renders the app info card by showing its header and attaching one shared click listener to both
 * the info area and the action button.
 */
package com.zalrotra.weather.forecast.current

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.callbacks.CardClickListener
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.utilities.Prefs

open class BaseCardAppInfo(
    data: RenderData,
    view: View?,
    prefs: Prefs,
    remoteConfig: RcHelper,
    analytics: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig
) : BaseCard(data, view, prefs, remoteConfig, analytics, iabUtils, appConfig) {
    /**
     * Built with the render data as both its second and third argument; the same instance serves
     * both views.
     */
    @JvmField
    val clickListener = CardClickListener(4, data, data)

    final override fun render2() {
        if (this.renderData.activity.isFinishing) {
            return
        }

        // Without a view nothing is rendered, and each missing child view is skipped on its own.
        if (this.view != null) {
            showCardHeader(R.id.app_info_card)

            // info layout
            val infoLayout = this.view.findViewById<ConstraintLayout>(R.id.info_layout)
            if (infoLayout != null) {
                infoLayout.setOnClickListener(clickListener)
            }

            // action button
            val actionButton =
                this.view.findViewById<ConstraintLayout>(R.id.about_action_button)
            if (actionButton != null) {
                actionButton.setOnClickListener(clickListener)
            }
        }
    }
}
