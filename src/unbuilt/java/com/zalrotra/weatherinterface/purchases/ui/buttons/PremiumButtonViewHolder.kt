/*
 * Renders one subscription offer as a styled purchase button inside a RecyclerView row. bind reads
 * the offer's pricing phase, turns its billing period into a month count and its micro-unit price
 * into a decimal amount, then hands off to one of three private helpers for a monthly, yearly or
 * other period. Each helper sets the title, the price line, the card's corner radius, a
 * top-to-bottom gradient and text colors, all taken from the shared SubscriptionUiConfigs. bind
 * then styles the best-offer badge, shows the trial line when a trial phase exists, and makes the
 * card and its texts report the offer to the adapter's listener.
 */
package com.zalrotra.weatherinterface.purchases.ui.buttons

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.billing.OfferPurchase
import com.zalrotra.weather.R
import com.zalrotra.weather.databinding.PremiumButtonViewBinding
import com.zalrotra.weatherinterface.purchases.domain.SubscriptionUiConfigs
import java.text.DecimalFormat
import java.util.Locale

/**
 * Receives the adapter's click listener so taps inside the button report the offer directly, in
 * addition to the itemView listener the adapter installs.
 */
@SuppressLint("StringFormatInvalid")
class PremiumButtonViewHolder(

    private val adapterListener: PremiumButtonsAdapter.OnItemClickListener,
    private val binding: PremiumButtonViewBinding,
    private val style: SubscriptionUiConfigs
) : RecyclerView.ViewHolder(binding.root) {

    companion object  {
        const val DEFAULT_POSITION = 0
    }

    /**
     * Binds a yearly offer: a savePercent above zero picks save_percent_yearly, filled with the
     * percent and the price, otherwise yearly_price_template gets the price alone; colors come
     * from the yearly fields of style, and the description gets the secondary yearly color.
     */
    private fun bindYearlyPrice(
        price: Double,
        currencySymbol: String,
        isSymbolBeforeValue: Boolean,
        savePercent: Int
    ) {
        binding.apply {

            title.text = root.resources.getString(R.string.yearly)

            // "#.00" always prints two fraction digits and drops a zero integer part, e.g. 4.99
            // gives "4.99", 5.0 gives "5.00" and 0.99 gives ".99"; the decimal separator follows
            // the default locale.
            val numberFormat = DecimalFormat("#.00")
            val strPrice = numberFormat.format(price)
            // The symbol is joined with no space on the side bind detected, e.g. "$" before gives
            // "$4.99" and after gives "4.99$".
            val finalPrice = if (isSymbolBeforeValue)
                currencySymbol + strPrice
            else
                strPrice + currencySymbol

            // Zero or a negative percent falls to the plain price template.
            text.text = if (savePercent > 0)
                binding.root.context.resources.getString(
                    R.string.save_percent_yearly,
                    "$savePercent",
                    finalPrice,
                )
            else
               binding.root.context.resources.getString(
                    R.string.yearly_price_template,
                    finalPrice
                )

            // The same dimension goes to the card and to the gradient, so the gradient's corners
            // follow the card's rounded outline.
            val radius = binding.savings.context.resources
                .getDimension(R.dimen.card_corner_radius)
            binding.card.radius = radius

            // set the gradient as the background for this button
            val gd = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(style.colorGradientStartYearly, style.colorGradientEndYearly)
            )
            gd.cornerRadius = radius
            // If the card has no view with this id, the gradient is not applied and the rest of
            // the binding still runs.
            val inner = binding.card.findViewById<View>(R.id.constraintLayout)
            inner?.background = gd

            // set colors for texts in this button
            title.setTextColor(style.textColorYearly)
            description.setTextColor(style.textColorYearlySecondary)
            binding.text.setTextColor(style.textColorYearly)
        }
    }

    /**
     * Same steps as the yearly helper but with the monthly templates and gradient colors; here the
     * description uses the tertiary monthly color.
     */
    private fun bindMonthlyPrice(
        price: Double,
        currencySymbol: String,
        isSymbolBeforeValue: Boolean,
        savePercent: Int
    ) {
        binding.apply {

            title.text = root.resources.getString(R.string.monthly)

            val numberFormat = DecimalFormat("#.00")
            val strPrice = numberFormat.format(price)
            val finalPrice = if (isSymbolBeforeValue)
                currencySymbol + strPrice
            else
                strPrice + currencySymbol

            text.text = if (savePercent > 0)
                binding.root.context.resources.getString(
                    R.string.save_percent,
                    "$savePercent",
                    finalPrice,
                )
            else
                binding.root.context.resources.getString(
                    R.string.monthly_price_template,
                    finalPrice
                )

            val radius = binding.savings.context.resources
                .getDimension(R.dimen.card_corner_radius)
            binding.card.radius = radius

            // set the gradient as the background for this button
            val gd = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(style.colorGradientStartMonthly, style.colorGradientEndMonthly)
            )
            gd.cornerRadius = radius
            val inner = binding.card.findViewById<View>(R.id.constraintLayout)
            inner?.background = gd

            // set colors for texts in this button
            title.setTextColor(style.textColorMonthly)
            binding.text.setTextColor(style.textColorMonthly)
            description.setTextColor(style.textColorMonthlyTertiary)
        }
    }

    /**
     * Used for every period other than exactly one month or one year, e.g. three months; the month
     * count fills the title through monthly_price_template and is the last argument to both price
     * templates, after the percent and the price.
     */
    private fun bindMultiMonthPrice(
        months: Int,
        price: Double,
        currencySymbol: String,
        isSymbolBeforeValue: Boolean,
        savePercent: Int
    ) {
        binding.apply {

            val titleText = root.resources.getString(R.string.monthly_price_template, "$months")
            title.text = titleText

            val numberFormat = DecimalFormat("#.00")
            val strPrice = numberFormat.format(price)
            val finalPrice = if (isSymbolBeforeValue)
                currencySymbol + strPrice
            else
                strPrice + currencySymbol

            text.text = if (savePercent > 0)
                binding.root.context.resources.getString(
                    R.string.save_percent_multi_month,
                    "$savePercent",
                    finalPrice,
                    "$months"
                )
            else
                binding.root.context.resources.getString(
                    R.string.multi_month_template,
                    finalPrice,
                    "$months"
                )

            val radius = binding.savings.context.resources
                .getDimension(R.dimen.card_corner_radius)
            binding.card.radius = radius

            // set the gradient as the background for this button
            val gd = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(style.colorGradientStartMonthly, style.colorGradientEndMonthly)
            )
            gd.cornerRadius = radius
            val inner = binding.card.findViewById<View>(R.id.constraintLayout)
            inner?.background = gd

            // set colors for texts in this button
            title.setTextColor(style.textColorMonthly)
            binding.text.setTextColor(style.textColorMonthly)
            description.setTextColor(style.textColorMonthlyTertiary)


        }
    }

    /**
     * position is not read here; the offer alone drives the binding. Any exception below,
     * including inside the lambda, is printed and swallowed, so a failing offer leaves the views
     * only partly set.
     */
    fun bind(position: Int, offer: OfferPurchase) {

        binding.apply {
            // pricing
            val pricing = offer.pricingPhase
            try {
                val priceMicros = pricing.priceAmountMicros
                // The period is compared below against duration strings such as "P1M", "P1Y" and
                // "P12M".
                val cycle = pricing.billingPeriod

                val months = try {
                    // Every run of non-digits is removed, so "P3M" yields 3 and "P1Y" yields 1; a
                    // period with no digits throws and falls back to 1.
                    cycle.replace("\\D+".toRegex(), "").toInt()
                } catch (nfe: NumberFormatException) {
                    nfe.printStackTrace()
                    1
                }
                // Years become months: "P2Y" gives 2 * 12 = 24, which reaches the multi-month
                // helper, since only "P1Y" and "P12M" go to the yearly one.
                val cycleMonths = if (cycle.contains("Y")) months * 12 else months

                // Defined as a lambda and invoked at the end of the try, so its exceptions reach
                // the same handler. Micros divide by one million, e.g. 4_990_000 becomes 4.99.
                val understoodPrice = {
                    val price = (priceMicros / 1_000_000F).toDouble()
                    val currencySymbol = offer.currencySymbol

                    val hasTrial = offer.trialPhase != null
                    if (currencySymbol != null) {

                        // Placement is read from the store-formatted string, e.g. "$4.99" starts
                        // with "$", so the symbol is prepended; a null symbol skips all of this
                        // binding, including the button's own click listeners.
                        val isSymbolBeforeValue = pricing.formattedPrice
                            .startsWith(currencySymbol)

                        // Uppercasing lets lower-case periods match; "P1Y" and "P12M" both use the
                        // yearly layout. Every branch receives the phase's billingCycleCount as
                        // savePercent.
                        when (cycle.uppercase(Locale.ROOT)) {
                            "P1M" -> bindMonthlyPrice(
                                price,
                                currencySymbol,
                                isSymbolBeforeValue,
                                pricing.billingCycleCount
                            )
                            "P1Y" -> bindYearlyPrice(
                                price,
                                currencySymbol,
                                isSymbolBeforeValue,
                                pricing.billingCycleCount
                            )
                            "P12M" -> bindYearlyPrice(
                                price,
                                currencySymbol,
                                isSymbolBeforeValue,
                                pricing.billingCycleCount
                            )
                            else -> bindMultiMonthPrice(
                                cycleMonths,
                                price,
                                currencySymbol,
                                isSymbolBeforeValue,
                                pricing.billingCycleCount
                            )
                        }

                        // every part of the button reports the chosen offer
                        val clickListener = View.OnClickListener {
                            adapterListener.onItemClick(offer)
                        }

                        savings.apply {
                            // The badge shows only on the offer whose price equals
                            // style.bestOfferPrice; its label is the best_offer string, a space,
                            // the configured percent and "%".
                            visibility = if (pricing.price == style.bestOfferPrice)
                                View.VISIBLE
                            else
                                View.GONE
                            text = "${context.getString(R.string.best_offer)} ${style.bestOfferSavingsPercent}%"
                            setTextColor(style.bestOfferTextColor)
                            // The badge background must already be a GradientDrawable; any other
                            // type throws here and lands in the outer catch, leaving the trial
                            // line and click listeners unset.
                            val bgDrawable = background as GradientDrawable
                            bgDrawable.setStroke(
                                style.bestOfferStrokeWidth,
                                style.bestOfferStrokeColor
                            )
                            bgDrawable.setColor(style.bestOfferBackgroundColor)
                        }

                        binding.apply {
                            // Each of these views gets the same listener, so a tap on any of them
                            // reports this offer.
                            card.setOnClickListener(clickListener)
                            description.setOnClickListener(clickListener)
                            text.setOnClickListener(clickListener)
                            title.setOnClickListener(clickListener)

                            // Hidden when there is no trial phase, so a recycled row does not show
                            // a previous offer's trial text.
                            description.visibility =
                                if (hasTrial) View.VISIBLE else View.GONE


                            if (hasTrial) {
                                val trial = offer.trialPhase
                                if (trial != null) {
                                    val numberOfDays = trial.billingCycleCount
                                    // The trial phase's billingCycleCount is both the plural
                                    // quantity and the formatted number, e.g. 7 picks the plural
                                    // form for 7 and inserts 7.
                                    description.text = root.resources.getQuantityString(
                                        R.plurals.trial_offer_details,
                                        numberOfDays,
                                        numberOfDays
                                    )
                                }
                            }
                        }
                    }
                }

                understoodPrice()

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
