/*
 * Shows each subscription offer as a card in a RecyclerView list, using a ListAdapter that diffs
 * submitted lists with COMPARATOR. Each bind reads the offer's base phase, its optional trial
 * phase and the shared SubscriptionUiConfigs to pick colours, a title, a price description and an
 * optional savings badge. The card for the offer equal to selectedOffer gets the featured colour
 * set, and a tap on any card passes its offer to onOfferClick.
 */
package com.zalrotra.weatherinterface.purchases.ui.cards

import android.graphics.Uat.jDACRMidho
import android.graphics.drawable.GradientDrawable
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.billing.OfferPurchase
import com.zalrotra.common.addDays
import com.zalrotra.weather.R
import com.zalrotra.weather.databinding.PremiumCardViewBinding
import com.zalrotra.weatherinterface.purchases.domain.SubscriptionUiConfigs
import java.util.Date

class PremiumCardsAdapter(
    val uiConfigs: SubscriptionUiConfigs, val onOfferClick: (OfferPurchase) -> Unit
) : ListAdapter<OfferPurchase, RecyclerView.ViewHolder>(COMPARATOR) {

    /**
     * Offer drawn with the featured colours, compared by equals in onBindViewHolder; assigning it
     * does not by itself rebind cards already on screen, so they keep their old colours until
     * rebound.
     */
    var selectedOffer: OfferPurchase? = null

    /**
     * Uses the layout resource id as the view type, the one value onCreateViewHolder accepts; any
     * other type makes it throw.
     */
    override fun getItemViewType(position: Int) =
        when (getItem(position)) {
            null -> throw IllegalStateException("Unknown model type $position")
            else -> R.layout.premium_card_view
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // the view type is the layout resource id
            R.layout.premium_card_view -> AdapterViewHolder.ItemViewHolder(
                PremiumCardViewBinding.inflate(inflater, parent, false)
            )
            else -> error("Unknown viewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val offer = getItem(position)

        when (holder) {
            is AdapterViewHolder.ItemViewHolder -> {
                // Price and billing length come from the base phase; the trial phase, when
                // present, only adds text before it.
                val phase = offer.basePhase

                val isSelected = selectedOffer == offer

                // Each of the four style values takes the option or featured variant from
                // uiConfigs depending on isSelected.
                val textColor =
                    if (!isSelected) uiConfigs.optionTextColor else uiConfigs.featuredOptionTextColor
                val backgroundColor =
                    if (!isSelected) uiConfigs.optionBackgroundColor else uiConfigs.featuredOptionBackgroundColor
                val borderColor =
                    if (!isSelected) uiConfigs.optionBorderColor else uiConfigs.featuredOptionBorderColor
                val borderWidth =
                    if (!isSelected) uiConfigs.optionBorderWidth else uiConfigs.featuredOptionBorderWidth

                // Assumes the card foreground and the savings background are GradientDrawable
                // instances; otherwise the casts below throw ClassCastException.
                holder.binding.apply {

                    // card
                    card.setCardBackgroundColor(backgroundColor)
                    (card.foreground as GradientDrawable).setStroke(borderWidth, borderColor)
                    card.setOnClickListener {
                        // The listener captures this bind's offer, so a recycled card reports the
                        // offer it was last bound to.
                        onOfferClick(offer)
                    }

                    // title
                    txtTitle.setTextColor(textColor)

                    // description
                    txtDescription.setTextColor(textColor)

                    // discount percentage
                    txtDiscount.setTextColor(textColor)

                    // title text
                    if (uiConfigs.optionShowNumberingTitles) {
                        // Numbered title with the plural form picked by the month count, e.g. 6
                        // months selects the form for 6 and fills it with 6; only the text before
                        // the first occurrence of the separator constant is kept, and
                        // substringBefore returns the whole string when the separator is absent.
                        txtTitle.text = root.context.resources.getQuantityString(
                            R.plurals.plurals_month_numbered, phase.billingPeriodMonths, phase.billingPeriodMonths
                        ).substringBefore(jDACRMidho.GSrZtSAVUwCOdDu)
                    } else {
                        // 1 and 12 months get the fixed monthly and yearly labels; any other
                        // count, e.g. 3, falls back to the same numbered plural as above.
                        when (phase.billingPeriodMonths) {
                            1 -> txtTitle.text = txtTitle.context.getString(R.string.monthly)
                            12 -> txtTitle.text = txtTitle.context.getString(R.string.yearly)
                            else -> txtTitle.text = root.context.resources.getQuantityString(
                                R.plurals.plurals_month_numbered, phase.billingPeriodMonths, phase.billingPeriodMonths
                            ).substringBefore(jDACRMidho.GSrZtSAVUwCOdDu)
                        }
                    }

                    // discount
                    txtDiscount.visibility = View.GONE

                    // text
                    val trialPhase = offer.trialPhase
                    // With a trial the text has two lines, the trial length and then the price;
                    // without one it is a single renewal-price line.
                    val text = if (trialPhase != null) {
                        // Plural chosen and filled by trial length in days, e.g. a 7-day trial
                        // selects the form for 7.
                        val numTrialPeriods =
                            root.resources.getQuantityString(
                                R.plurals.plurals_paywall_free_trial,
                                trialPhase.billingPeriodDays,
                                trialPhase.billingPeriodDays
                            )
                        // Single-period phases use the one-period wording; otherwise 1 month uses
                        // the per-period string and any other count, e.g. 12, is passed as text to
                        // the plural-periods string.
                        val numSubPeriods = if (phase.isSinglePeriod) {
                            root.resources.getString(
                                R.string.paywall_price_one_period_per, phase.formattedPrice
                            )
                        } else {
                            if (phase.billingPeriodMonths == 1) {
                                root.resources.getString(R.string.paywall_price_period_per, phase.formattedPrice)
                            } else {
                                root.resources.getString(
                                    R.string.paywall_price_plural_periods_per,
                                    phase.formattedPrice,
                                    phase.billingPeriodMonths.toString()
                                )
                            }
                        }
                        numTrialPeriods + "\n" + numSubPeriods
                    } else {
                        // Same three-way choice as in the trial branch, but with the renews
                        // wording.
                        if (phase.isSinglePeriod) {
                            root.resources.getString(
                                R.string.paywall_price_one_period_renews, phase.formattedPrice
                            )
                        } else {
                            if (phase.billingPeriodMonths == 1) {
                                root.resources.getString(R.string.paywall_price_period_renews, phase.formattedPrice)
                            } else {
                                root.resources.getString(
                                    R.string.paywall_price_plural_periods_renews,
                                    phase.formattedPrice,
                                    phase.billingPeriodMonths.toString()
                                )
                            }
                        }
                    }

                    // offer details
                    val paymentMode = if (trialPhase != null) {
                        // The trial end date is today plus the trial length in days, formatted in
                        // the device's locale date format, e.g. a 7-day trial shows the date one
                        // week from now.
                        val dateFormat = DateFormat.getDateFormat(root.context).format(
                            addDays(
                                trialPhase.billingPeriodDays,
                                Date()
                            )
                        )
                        root.context.getString(R.string.next_date_onward_order, dateFormat)
                    } else {
                        root.context.getString(R.string.starting_today)
                    }
                    // Joins the price text and the start note with a space, so with a trial the
                    // description holds the trial line and then the price line followed by the
                    // date note.
                    txtDescription.text = "$text $paymentMode"

                    // savings value, show only if needed
                    if (phase.billingPeriodMonths == uiConfigs.savingMonthsDisplay) {
                        // The savings badge is visible only on the offer whose month count equals
                        // savingMonthsDisplay, e.g. 12; its text and styling are still set on
                        // every card.
                        savings.visibility = View.VISIBLE
                    } else {
                        savings.visibility = View.GONE
                    }
                    // Badge text is the discount label plus the configured percentage, e.g. 40
                    // gives the label followed by 40%.
                    savings.text = savings.context.getString(R.string.discount_all_seasons) + " " +
                            uiConfigs.savingPercentage.toString() + "%"
                    savings.setTextColor(uiConfigs.optionPreselectValue)
                    (savings.background as GradientDrawable).setStroke(
                        uiConfigs.savingsBorderWidth,
                        uiConfigs.savingsBorderColor
                    )
                    (savings.background as GradientDrawable).setColor(uiConfigs.savingsBackgroundColor)
                }
            }
            else -> {

            }
        }
    }

    /**
     * Base holder type; onBindViewHolder styles only ItemViewHolder instances and leaves any other
     * holder untouched.
     */
    abstract class AdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        class ItemViewHolder(val binding: PremiumCardViewBinding) : AdapterViewHolder(binding.root)
    }

    companion object {
        val COMPARATOR =
            object : DiffUtil.ItemCallback<OfferPurchase>() {
                // Items count as the same only when the offers are equal, while contents count as
                // unchanged when the product ids match.
                override fun areItemsTheSame(oldItem: OfferPurchase, newItem: OfferPurchase) =
                    (oldItem == newItem)

                override fun areContentsTheSame(oldItem: OfferPurchase, newItem: OfferPurchase) =
                    (oldItem.productId == newItem.productId)
            }
    }
}
