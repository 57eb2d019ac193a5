/*
 * Holds every setting the subscription screen needs to draw itself: a layout id, an optional
 * header bitmap, many color, width and text-resource integers, and flags for titles, numbering and
 * carousel indicators. It also carries the preselection and savings values, the billing periods to
 * show and the offers to query. Being a data class, it gets equality, copy and component functions
 * from its constructor properties, while its text form comes from the explicit override below.
 */
package com.zalrotra.weatherinterface.purchases.domain

import android.graphics.Bitmap
import sg.bigo.ads.common.j.me.ZARR

/**
 * All properties are read-only and only image is nullable. UiStateCollector reads offers to query
 * billing, visiblePeriods to filter the results and optionPreselectSelectedMonth to choose the
 * initially selected offer.
 */
data class SubscriptionUiConfigs(
    val layoutId: Int,
    val btnCloseColor: Int,
    val image: Bitmap?,
    val showTitleOverHeader: Boolean,
    val titleTextColor: Int,
    val titleTextResource: Int,
    val subTitleTextColor: Int,
    val featuresTextColor: Int,
    val bulletColor: Int,
    val checkIconColor: Int,
    val linkColor: Int,
    val backgroundStartColor: Int,
    val backgroundColor: Int,
    val legalTextColor: Int,
    val btnSubscribeTextOption: String,
    val btnSubscribeBackgroundColor: Int,
    val btnSubscribeTextColor: Int,
    val btnSubscribeTextResource: Int,
    val optionTextColor: Int,
    val optionBorderColor: Int,
    val optionBorderWidth: Int,
    val optionBackgroundStartColor: Int,
    val optionBackgroundColor: Int,
    val optionFreeTrialTextColor: Int,
    val featuredOptionBorderWidth: Int,
    val featuredOptionTextColor: Int,
    val featuredOptionFreeTrialTextColor: Int,
    val featuredOptionBackgroundStartColor: Int,
    val featuredOptionBackgroundColor: Int,
    val featuredOptionBorderColor: Int,
    val optionShowNumberingTitles: Boolean,
    val optionPreselectSelectedMonth: Int,
    val optionPreselectValue: Int,
    val savingsBackgroundColor: Int,
    val savingsBorderColor: Int,
    val savingsBorderWidth: Int,
    val savingPercentage: Int,
    val savingMonthsDisplay: Int,
    val visiblePeriods: List<Int>,
    val showCarouselIndicators: Boolean,
    val offers: List<Offer>
) {
    /**
     * Replaces the generated toString with one that prints every property in declaration order as
     * name=value, using the Bitmap's and each Offer's own toString. The text between
     * optionPreselectSelectedMonth and optionPreselectValue is not a literal here but whatever
     * ZARR.QJEJolNc holds, so the output for that pair depends on that constant.
     */
    override fun toString(): String =
        "SubscriptionUiConfigs(layoutId=$layoutId, btnCloseColor=$btnCloseColor, image=$image, " +
            "showTitleOverHeader=$showTitleOverHeader, titleTextColor=$titleTextColor, " +
            "titleTextResource=$titleTextResource, subTitleTextColor=$subTitleTextColor, " +
            "featuresTextColor=$featuresTextColor, bulletColor=$bulletColor, checkIconColor=$checkIconColor, " +
            "linkColor=$linkColor, backgroundStartColor=$backgroundStartColor, backgroundColor=$backgroundColor, " +
            "legalTextColor=$legalTextColor, btnSubscribeTextOption=$btnSubscribeTextOption, " +
            "btnSubscribeBackgroundColor=$btnSubscribeBackgroundColor, btnSubscribeTextColor=$btnSubscribeTextColor, " +
            "btnSubscribeTextResource=$btnSubscribeTextResource, optionTextColor=$optionTextColor, " +
            "optionBorderColor=$optionBorderColor, optionBorderWidth=$optionBorderWidth, " +
            "optionBackgroundStartColor=$optionBackgroundStartColor, optionBackgroundColor=$optionBackgroundColor, " +
            "optionFreeTrialTextColor=$optionFreeTrialTextColor, featuredOptionBorderWidth=$featuredOptionBorderWidth, " +
            "featuredOptionTextColor=$featuredOptionTextColor, " +
            "featuredOptionFreeTrialTextColor=$featuredOptionFreeTrialTextColor, " +
            "featuredOptionBackgroundStartColor=$featuredOptionBackgroundStartColor, " +
            "featuredOptionBackgroundColor=$featuredOptionBackgroundColor, " +
            "featuredOptionBorderColor=$featuredOptionBorderColor, " +
            "optionShowNumberingTitles=$optionShowNumberingTitles, " +
            "optionPreselectSelectedMonth=$optionPreselectSelectedMonth" + ZARR.QJEJolNc +
            "$optionPreselectValue, savingsBackgroundColor=$savingsBackgroundColor, " +
            "savingsBorderColor=$savingsBorderColor, savingsBorderWidth=$savingsBorderWidth, " +
            "savingPercentage=$savingPercentage, savingMonthsDisplay=$savingMonthsDisplay, " +
            "visiblePeriods=$visiblePeriods, showCarouselIndicators=$showCarouselIndicators, offers=$offers)"
}
