/*
 * Turns the remote subscription style JSON into the resolved values the premium screen draws with.
 * Gson reads the JSON into the serializable form. Each colour string goes through
 * Color.parseColor, and each name goes through a resource lookup in the app's own package. Offers
 * pass a filter on id and date window before they are reduced to Offer. Any unreadable style or
 * colour stops the whole build with an exception, not a partial result.
 */
package com.zalrotra.weatherinterface.purchases.domain

import android.content.Context
import android.graphics.Color
import com.google.gson.Gson
import java.util.Date

/**
 * Reads the premium screen's style from [json] (a [SubscriptionUiConfigsSerializable]): colours
 * as "#RRGGBB" or "#AARRGGBB", resources by name. The offers kept are those named in [offers]
 * whose date window (from [PremiumOfferSerialization.getBackwardDate] to
 * [PremiumOfferSerialization.getForwardDate]) holds today; an offer with no date runs always. A
 * style that can't be read throws.
 */
fun buildUiConfigs(context: Context, json: String, offers: List<String>): SubscriptionUiConfigs {
    // A null parse result becomes IllegalArgumentException. Malformed JSON makes Gson itself
    // throw.
    val style = Gson().fromJson(json, SubscriptionUiConfigsSerializable::class.java)
        ?: throw IllegalArgumentException("No subscription style")
    val res = context.resources
    // Color.parseColor throws IllegalArgumentException for a string it cannot read, so one bad
    // colour fails the whole build.
    fun color(value: String) = Color.parseColor(value)
    // getIdentifier returns 0 when the package has no resource of that name and type, and that 0
    // is passed on unchecked.
    fun resource(name: String, type: String) = res.getIdentifier(name, type, context.packageName)
    // One timestamp is taken so every offer is judged against the same moment.
    val now = Date()
    // An offer is kept when its trimmed id equals one of the trimmed requested ids and it either
    // has no calendar or now lies in its window, with both ends inclusive. Example: an offer whose
    // forward date is exactly now is still kept. Offers that pass are kept in the style's order.
    val activeOffers = style.offers.orEmpty().filter { offer ->
        offer.offerId.trim() in offers.map { it.trim() } &&
            (offer.getOfferCalendar() == null ||
                (!now.before(offer.getBackwardDate()) && !now.after(offer.getForwardDate())))
    }.map { Offer(it.offerId, it.skus, it.priority) }
    // image is always null here. Every other field is copied from the style or resolved from it.
    return SubscriptionUiConfigs(
        layoutId = resource(style.layoutId, "layout"),
        btnCloseColor = color(style.btnCloseColor),
        image = null,
        showTitleOverHeader = style.showTitleOverHeader,
        titleTextColor = color(style.titleTextColor),
        titleTextResource = resource(style.titleTextResource, "string"),
        subTitleTextColor = color(style.subTitleTextColor),
        featuresTextColor = color(style.featuresTextColor),
        bulletColor = color(style.bulletColor),
        checkIconColor = color(style.checkIconColor),
        linkColor = color(style.linkColor),
        backgroundStartColor = color(style.backgroundStartColor),
        backgroundColor = color(style.backgroundColor),
        legalTextColor = color(style.legalTextColor),
        btnSubscribeTextOption = style.btnSubscribeTextOption,
        btnSubscribeBackgroundColor = color(style.btnSubscribeBackgroundColor),
        btnSubscribeTextColor = color(style.btnSubscribeTextColor),
        btnSubscribeTextResource = resource(style.btnSubscribeTextResource, "string"),
        optionTextColor = color(style.optionTextColor),
        optionBorderColor = color(style.optionBorderColor),
        optionBorderWidth = style.optionBorderWidth,
        optionBackgroundStartColor = color(style.optionBackgroundStartColor),
        optionBackgroundColor = color(style.optionBackgroundColor),
        optionFreeTrialTextColor = color(style.optionFreeTrialTextColor),
        featuredOptionBorderWidth = style.featuredOptionBorderWidth,
        featuredOptionTextColor = color(style.featuredOptionTextColor),
        featuredOptionFreeTrialTextColor = color(style.featuredOptionFreeTrialTextColor),
        featuredOptionBackgroundStartColor = color(style.featuredOptionBackgroundStartColor),
        featuredOptionBackgroundColor = color(style.featuredOptionBackgroundColor),
        featuredOptionBorderColor = color(style.featuredOptionBorderColor),
        optionShowNumberingTitles = style.optionShowNumberingTitles,
        optionPreselectSelectedMonth = style.optionPreselectSelectedMonth,
        // the savings badge's text colour
        optionPreselectValue = color(style.savingsTextColor),
        savingsBackgroundColor = color(style.savingsBackgroundColor),
        savingsBorderColor = color(style.savingsBorderColor),
        savingsBorderWidth = style.savingsBorderWidth,
        savingPercentage = style.savingPercentage,
        savingMonthsDisplay = style.savingMonthsDisplay,
        visiblePeriods = style.visiblePeriods,
        showCarouselIndicators = style.showCarouselIndicators,
        offers = activeOffers
    )
}
