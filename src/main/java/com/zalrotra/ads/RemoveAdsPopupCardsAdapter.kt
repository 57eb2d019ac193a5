/*
 * Renders subscription offers as cards, plus one card for a null entry that takes the premium
 * colours and texts from AddOfferUiConfigs. ListAdapter diffs each submitted list with COMPARATOR.
 * onCreateViewHolder inflates the single card layout, and onBindViewHolder fills it either from
 * the premium settings or from the offer's base and trial phases. An offer card shows a title
 * built from its billing months, a price line with the trial end date, an optional trial line and
 * an optional cancel line. Tapping any card, the null one included, passes its item to
 * onItemClick.
 */
package com.zalrotra.ads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.billing.OfferPurchase
import com.zalrotra.common.shiftDate
import com.zalrotra.weather.R
import com.zalrotra.weather.databinding.RemoveAdsPopupItemBinding
import java.util.Date

/**
 * uiConfigs supplies every colour and the premium text resources; onItemClick receives the bound
 * item, or null for the premium card.
 */
class RemoveAdsPopupCardsAdapter(
    private val uiConfigs: AddOfferUiConfigs,
    val onItemClick: (OfferPurchase?) -> Unit
) : ListAdapter<OfferPurchase?, RecyclerView.ViewHolder>(COMPARATOR) {

    /**
     * The one concrete holder is nested here so onBindViewHolder can match it by type; any other
     * holder type is left unbound.
     */
    abstract class AdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class ItemViewHolder(val binding: RemoveAdsPopupItemBinding) : AdapterViewHolder(binding.root)
    }

    /**
     * Every position reports the card layout id as its view type, which is the only value
     * onCreateViewHolder accepts.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.remove_ads_popup_item
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // null value is the position for 'go premium' offer
        val offer = getItem(position)
        when (holder) {
            is AdapterViewHolder.ItemViewHolder -> {
                val binding = holder.binding
                // Both branches set the card colour, all four text colours and the check icon
                // filter, so a recycled holder takes its colours from the item now bound.
                if (offer == null) {
                    // go premium
                    binding.card.setCardBackgroundColor(uiConfigs.optionPremiumBackgroundColor)
                    binding.tvName.apply {
                        setText(uiConfigs.optionPremiumTitleResource)
                        setTextColor(uiConfigs.optionPremiumTextColor)
                    }
                    binding.text1.apply {
                        setTextColor(uiConfigs.optionPremiumTextColor)
                        // The premium card has no price line, so text1 is hidden and whatever text
                        // it held from an earlier offer stays unseen.
                        visibility = View.GONE
                    }
                    binding.text2.apply {
                        setText(uiConfigs.optionPremiumTextResource)
                        setTextColor(uiConfigs.optionPremiumTextColor)
                        visibility = View.VISIBLE
                    }
                    binding.text3.apply {
                        setText(uiConfigs.optionPremiumClickTextResource)
                        setTextColor(uiConfigs.optionPremiumTextColor)
                    }
                    binding.btnCheck.setColorFilter(uiConfigs.optionPremiumTextColor)
                } else {
                    binding.card.setCardBackgroundColor(uiConfigs.optionBackgroundColor)
                    binding.tvName.setTextColor(uiConfigs.optionTextColor)
                    binding.text1.setTextColor(uiConfigs.optionTextColor)
                    binding.text2.setTextColor(uiConfigs.optionTextColor)
                    binding.text3.setTextColor(uiConfigs.optionTextColor)
                    binding.btnCheck.setColorFilter(uiConfigs.optionTextColor)

                    binding.text1.visibility = View.VISIBLE
                    binding.text2.visibility =
                        if (offer.trialPhase != null) View.VISIBLE else View.GONE
                    binding.text3.visibility =
                        if (uiConfigs.optionShowCancelText) View.VISIBLE else View.GONE

                    val clickTextPrefix = "•"
                    binding.text3.text =
                        "$clickTextPrefix ${binding.root.context.getString(R.string.offer_cta_extra)}"

                    val showNumberingTitles =
                        uiConfigs.optionShowNumberingTitles

                    val trialPhase = offer.trialPhase
                    val pricingPhase = offer.basePhase

                    // With numbering titles every period uses the months plural cut before its
                    // first colon; otherwise 1 and 12 months get dedicated strings and other
                    // counts fall back to the same cut plural.
                    val tierName = binding.tvName.context.getString(R.string.offer_title_tier)
                    if (showNumberingTitles) {
                        val tierSuffix: String = binding.root.context.resources.getQuantityString(
                            R.plurals.offer_title_period_months,
                            pricingPhase.billingPeriodMonths,
                            pricingPhase.billingPeriodMonths
                        )
                        // substringBefore returns the whole string when there is no colon, so a
                        // plural without one is kept intact.
                        binding.tvName.text = "$tierName - ${tierSuffix.substringBefore(":")}"
                    } else {
                        val tierSuffix: String =
                            when (pricingPhase.billingPeriodMonths) {
                                1 -> binding.tvName.context.getString(R.string.offer_title_period_1_month)
                                12 -> binding.tvName.context.getString(R.string.offer_title_period_12_months)
                                else -> {
                                    binding.root.context.resources.getQuantityString(
                                        R.plurals.offer_title_period_months,
                                        pricingPhase.billingPeriodMonths,
                                        pricingPhase.billingPeriodMonths
                                    ).substringBefore(":")
                                }
                            }

                        binding.tvName.text = "$tierName - $tierSuffix"
                    }

                    // With a trial, the end date comes from shiftDate applied to the trial's day
                    // count and the current time, formatted in the device's locale date format.
                    // Without a trial, offer_body_ends_immediately is used. The date is computed
                    // on each bind.
                    val dateOfTrialEnd =
                        if (trialPhase != null) {
                            val df =
                                android.text.format.DateFormat.getDateFormat(binding.root.context)
                            val endDateWithBilling = shiftDate(trialPhase.billingPeriodDays, Date())
                            val endDate = df.format(endDateWithBilling)
                            binding.root.context.getString(R.string.offer_body_ends, endDate)
                        } else {
                            binding.root.context.getString(R.string.offer_body_ends_immediately)
                        }

                    // Monthly and yearly periods use dedicated strings that take only the
                    // formatted price; any other count, e.g. 6, passes the price and "6" to the
                    // generic string.
                    val priceTextPrefix =
                        when (pricingPhase.billingPeriodMonths) {
                            1 -> binding.text1.context.resources.getString(
                                R.string.offer_body_price_per_1M,
                                pricingPhase.formattedPrice
                            )

                            12 -> binding.text1.context.resources.getString(
                                R.string.offer_body_price_per_12M,
                                pricingPhase.formattedPrice
                            )

                            else ->
                                binding.text1.context.resources.getString(
                                    R.string.offer_body_price_per,
                                    pricingPhase.formattedPrice,
                                    pricingPhase.billingPeriodMonths.toString()
                                )
                        }

                    // The price text and the trial-end text share text1, joined after the bullet
                    // by single spaces.
                    binding.text1.text = "$clickTextPrefix $priceTextPrefix $dateOfTrialEnd"

                    if (trialPhase != null) {
                        // The trial's day count is both the plural quantity and its format
                        // argument, so a 7-day trial picks the form for 7 and inserts 7.
                        binding.text2.text =
                            "$clickTextPrefix ${
                                binding.root.resources.getQuantityString(
                                    R.plurals.offer_body_trial,
                                    trialPhase.billingPeriodDays, trialPhase.billingPeriodDays
                                )
                            }"
                    }
                }

                // The listener is replaced on every bind, so it reports the item last bound to
                // this holder.
                binding.card.setOnClickListener {
                    onItemClick(offer)
                }
            }
        }
    }

    /**
     * The view is inflated without attaching to parent so RecyclerView can add it itself; any view
     * type other than the card layout id throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            R.layout.remove_ads_popup_item -> {
                val view = inflater.inflate(R.layout.remove_ads_popup_item, parent, false)
                val bnd = RemoveAdsPopupItemBinding.bind(view)
                return AdapterViewHolder.ItemViewHolder(bnd)
            }

            else -> throw IllegalStateException("Unknown viewType $viewType")
        }
    }

    companion object {
        /**
         * DiffUtil treats two entries as the same item when they are equal, and as unchanged in
         * content when their offerId values match.
         */
        private val COMPARATOR = object : DiffUtil.ItemCallback<OfferPurchase?>() {
            override fun areItemsTheSame(oldItem: OfferPurchase, newItem: OfferPurchase): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(
                oldItem: OfferPurchase,
                newItem: OfferPurchase
            ): Boolean {
                return oldItem.offerId == newItem.offerId
            }
        }
    }
}
