package com.zalrotra.billing

/**
 * One subscription the store offers: a product with one of its offers (or its base plan, offerId
 * null), and the pricing phases of that offer, a free trial first where there is one.
 */
data class OfferPurchase(
    val productId: String,
    val offerId: String?,
    val offerToken: String,
    val phases: List<PricingPhase>
) {
    /** The phase that renews: the price the user pays after any trial. */
    val basePhase: PricingPhase get() = phases.last()

    /** The free first phase, if the offer has one. */
    val trialPhase: PricingPhase? get() = phases.firstOrNull { it.priceAmountMicros == 0L }

    /**
     * One pricing phase. [isoPeriod] is the store's ISO 8601 period ("P1M", "P1Y", "P7D");
     * [billingCycleCount] is 0 for a phase that renews until cancelled.
     */
    data class PricingPhase(
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val isoPeriod: String,
        val billingCycleCount: Int
    ) {
        private val period: java.time.Period get() = java.time.Period.parse(isoPeriod)

        /** The length of one period in months (a year is 12; days and weeks give 0). */
        val billingPeriodMonths: Int get() = period.toTotalMonths().toInt()

        /** The months of one period, as the offer lists filter and sort them. */
        val billingPeriod: Int get() = billingPeriodMonths

        /** The length of one period in days (a month counts 30). */
        val billingPeriodDays: Int get() = period.days + period.toTotalMonths().toInt() * 30

        /** Whether the phase is paid once and does not renew. */
        val isSinglePeriod: Boolean get() = billingCycleCount == 1
    }
}
