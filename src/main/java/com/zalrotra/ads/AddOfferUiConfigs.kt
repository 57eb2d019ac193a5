/*
 * Holds the display settings for a screen built from layoutId: an optional image, plus the colors,
 * string resource ids and on/off flags for its title, subtitle, options, bottom text, close button
 * and legal text. As a data class it gets value equality and copy.
 */
package com.zalrotra.ads

import android.graphics.Bitmap

data class AddOfferUiConfigs (
    val layoutId: Int,
    val image: Bitmap?,
    val titleTextColor: Int,
    val titleTextResource: Int,
    val subTitleTextResource: Int,
    val subTitleTextColor: Int,
    val optionPremiumTextColor: Int,
    val optionPremiumBackgroundColor: Int,
    val optionPremiumTextResource: Int,
    val optionPremiumClickTextResource: Int,
    val optionPremiumTitleResource: Int,
    val optionShowCancelText: Boolean,
    val optionTextColor: Int,
    val optionBackgroundColor: Int,
    val layoutBackgroundColor: Int,
    val bottomTextColor: Int,
    val btnCloseColor: Int,
    val legalTextColor: Int,
    val showFeedback: Boolean,
    val optionShowNumberingTitles: Boolean
)
