package app.callbacks

import android.view.View
import com.zalrotra.ads.RemoveAdsPopupCardsAdapter
import com.zalrotra.billing.OfferPurchase
import com.zalrotra.common.weather.forecast.WeatherBackgroundTheme
import com.zalrotra.skinning.weatherbackgrounds.WeatherBackgroundAdapter
import com.zalrotra.weatherinterface.purchases.ui.cards.PremiumCardsAdapter

/**
 * One listener class serves many click sites. actionType picks the branch, and target and payload
 * must have the exact types that branch casts to, or the click throws ClassCastException. The
 * kinds whose classes the tree lacks stay cut; any other actionType does nothing.
 */
class DispatchingClickListener(
    val actionType: Int,
    val target: Any,
    val payload: Any?
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionType) {
            0 -> {
                val adapter = target as RemoveAdsPopupCardsAdapter
                val offer = payload as OfferPurchase
                adapter.onItemClick.invoke(offer)
            }


            9 -> {
                val adapter = target as WeatherBackgroundAdapter
                val theme = payload as WeatherBackgroundTheme
                adapter.onItemClickListener.onItemClick(theme)
            }

            15 -> {
                val adapter = target as PremiumCardsAdapter
                val offer = payload as OfferPurchase
                adapter.onOfferClick.invoke(offer)
            }

            // The other kinds stay cut (README: files not in the build).
        }
    }

}
