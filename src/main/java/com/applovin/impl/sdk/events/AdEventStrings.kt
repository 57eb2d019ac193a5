/*
 * Groups string constants for keys, names and message texts in one object. Each is a const val, so
 * the compiler copies its text into every place that uses it, and a changed value reaches callers
 * only when they are recompiled.
 */
package com.applovin.impl.sdk.events

object AdEventStrings {
    const val ageKey: String = "age"
    const val autoPlayKey: String = "auto_play"
    const val canvasKey: String = "canvas"
    const val cKey: String = "c"
    /**
     * The message ends with a colon and a space, so the text appended after it reads as a separate
     * word.
     */
    const val cea608ChannelErrorMessage: String = "Unable to parse CEA-608 channel number from: "
    const val dateTimeCastError: String = "null cannot be cast to non-null type com.yandex.div.evaluable.types.DateTime"
    const val emptyString: String = ""
    /**
     * Same text as environmentName; the two are separate constants, so editing one leaves the
     * other unchanged.
     */
    const val environmentKey: String = "env"
    const val environmentName: String = "env"
    const val httpScheme: String = "http:"
    const val imageViewsKey: String = "imageViews"
    const val imageWidthKey: String = "ImageWidth"
    const val impressionName: String = "Impression"
    const val inactiveItemColorKey: String = "inactive_item_color"
    const val interstitialAppOpenKey: String = "inter_appopen"
    const val interstitialNativeImplName: String = "InterstitialNativeImpl"
    const val keyName: String = "key"
    const val layoutManagerErrorMessage: String = ": Error creating LayoutManager "
    /**
     * A backslash followed by n: two characters, not a newline character.
     */
    const val newlineEscape: String = "\\n"
    const val outputDataKey: String = "outputData"
    const val progressBarConfiguratorName: String = "progressBarConfigurator"
    const val remoteCallFailedMessage: String = "#007 Could not call remote method."
    const val requireKey: String = "require"
    const val serverExtrasKey: String = "serverExtras"
    const val sessionIdKey: String = "session_id"
    const val sntpUntrustedModeMessage: String = "SNTP: Untrusted mode: "
    const val taskProcessAdResponseName: String = "TaskProcessAdResponse"
    const val thumbnailImageName: String = "ThumbnailImage"
    /**
     * The trailing space is part of the prefix, so the text that follows starts one column after
     * the bracket.
     */
    const val uncheckedBoxPrefix: String = "[ ] "
    const val vastParseFailedMessage: String = "Parse vast xml failed: "
    const val villageKey: String = "village"
    /**
     * Holds the same text as zzmName, in the same way that environmentKey matches environmentName.
     */
    const val zzmKey: String = "zzm"
    const val zzmName: String = "zzm"
    /**
     * Has a space on each side, so it can sit between two operands in a joined string.
     */
    const val greaterOrEqualOperator: String = " >= "
}
