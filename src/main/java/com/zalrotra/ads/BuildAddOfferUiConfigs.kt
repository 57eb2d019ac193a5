/*
 * Parses a JSON style string into the remove-ads offer's AddOfferUiConfigs. Each colour key goes
 * through Color.parseColor, each resource key is looked up by name in the app's own package, three
 * flags are read as booleans, and the image is always null.
 */
package com.zalrotra.ads

import android.content.Context
import android.graphics.Color
import org.json.JSONObject

/**
 * The remove-ads offer's look from its style [json] (colours as #AARRGGBB or #RRGGBB, layouts and
 * texts by resource name), as the premium screen's style is read.
 */
fun buildAddOfferUiConfigs(context: Context, json: String): AddOfferUiConfigs {
    // JSONObject throws JSONException on malformed text, and getString or getBoolean throw on a
    // missing key, so an incomplete style fails the whole build instead of falling back to
    // defaults.
    val style = JSONObject(json)
    // Color.parseColor throws IllegalArgumentException on a form it does not know, such as "#FFF".
    fun color(key: String) = Color.parseColor(style.getString(key))
    // getIdentifier returns 0 when no resource of that name and type exists, so a misspelt name
    // gives id 0 instead of an error.
    fun resource(key: String, type: String) = context.resources.getIdentifier(style.getString(key), type, context.packageName)
    return AddOfferUiConfigs(
        layoutId = resource("layoutId", "layout"),
        image = null,
        titleTextColor = color("titleTextColor"),
        titleTextResource = resource("titleTextResource", "string"),
        subTitleTextResource = resource("subTitleTextResource", "string"),
        subTitleTextColor = color("subTitleTextColor"),
        optionPremiumTextColor = color("optionPremiumTextColor"),
        optionPremiumBackgroundColor = color("optionPremiumBackgroundColor"),
        optionPremiumTextResource = resource("optionPremiumTextResource", "string"),
        optionPremiumClickTextResource = resource("optionPremiumClickTextResource", "string"),
        optionPremiumTitleResource = resource("optionPremiumTitleResource", "string"),
        optionShowCancelText = style.getBoolean("optionShowCancelText"),
        optionTextColor = color("optionTextColor"),
        optionBackgroundColor = color("optionBackgroundColor"),
        layoutBackgroundColor = color("layoutBackgroundColor"),
        bottomTextColor = color("bottomTextColor"),
        btnCloseColor = color("btnCloseColor"),
        legalTextColor = color("legalTextColor"),
        showFeedback = style.getBoolean("showFeedback"),
        optionShowNumberingTitles = style.getBoolean("optionShowNumberingTitles")
    )
}
