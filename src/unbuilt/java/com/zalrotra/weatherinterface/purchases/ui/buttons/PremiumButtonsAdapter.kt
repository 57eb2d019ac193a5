/*
 * Feeds a list of subscription offers to a RecyclerView, one PremiumButtonViewHolder per offer.
 * Each holder is created with the shared click listener and style and bound by position, and its
 * row view also reports the offer on tap; the item count and each bind are logged through
 * Utilities.
 */
package com.zalrotra.weatherinterface.purchases.ui.buttons

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.billing.OfferPurchase
import com.zalrotra.common.Utilities
import com.zalrotra.weather.databinding.PremiumButtonViewBinding
import com.zalrotra.weatherinterface.purchases.domain.SubscriptionUiConfigs
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity

class PremiumButtonsAdapter(
    private val activity: PremiumActivity,
    private val purchases: List<OfferPurchase>,
    private val clickListener: OnItemClickListener,
    private val style: SubscriptionUiConfigs
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(offer: OfferPurchase)
    }

    /**
     * RecyclerView calls this often during layout, so a log line is written on each call.
     */
    override fun getItemCount(): Int {
        Utilities.writeLogAsync(activity,"[iab] getItemCount is " + purchases.size)
        return this.purchases.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        // Only PremiumButtonViewHolder rows are bound; any other holder type is left untouched.
        when (viewHolder) {
            is PremiumButtonViewHolder -> {
                Utilities.writeLogAsync(activity,
                    "[iab] onBind, " + purchases[position].sku
                )
                viewHolder.bind(position, purchases[position])
                // The listener reads purchases[position] when tapped, using the position captured
                // at bind time.
                viewHolder.itemView.setOnClickListener {
                    clickListener.onItemClick(purchases[position])
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // attachToParent is false because RecyclerView adds the row view itself.
        val itemBinding = PremiumButtonViewBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return PremiumButtonViewHolder(this.clickListener, itemBinding, style)
    }
}
