/*
 * Groups string constants for settings keys, log and error messages, type names and separators in
 * one object. Being const vals, their texts are copied into each caller at compile time. Several
 * constants share one text, so code that compares keys sees them as equal even though their names
 * differ.
 */
package com.applovin.mediation.adapter.FB

object MediationStrings {
    const val appConfigKey: String = "appConfig"
    const val appSettingsKey: String = "appSettings"
    /**
     * Starts with a comma and a space and ends with an equals sign, so it separates a field from
     * the one before it in a key=value listing; maxHeightSeparator below follows the same form.
     */
    const val assetsSeparator: String = ", assets="
    const val baseAdLoaderName: String = "BaseAdLoader"
    const val blurKey: String = "blur"
    const val brailleKey: String = "braille"
    const val columnSpanKey: String = "column_span"
    /**
     * Has no trailing space, unlike the separators that begin with a comma and a space.
     */
    const val commaSeparator: String = ","
    const val copyOfLabel: String = "copyOf(...)"
    const val coroutineResumeMessage: String = "call to 'resume' before 'invoke' with coroutine"
    /**
     * envKey, envLookupKey and envName all hold the same text, so any of them matches the same
     * key.
     */
    const val envKey: String = "env"
    const val envLookupKey: String = "env"
    const val envName: String = "env"
    const val errorCodeKey: String = "error_code"
    const val errorIndicatorEnabledKey: String = "SdkConfigurationVisibilityErrorIndicatorEnabled"
    const val extensionName: String = "Extension"
    const val fetchingZoneAdMessage: String = "Fetching next ad of zone: "
    const val filterParamMessage: String = "Missing param for filter. event, param"
    const val googleAdRequestDomainsKey: String = "gads:google_ad_request_domains"
    const val headerBiddingMismatchMessage: String = "Placement header bidding type does not match with loadAd call."
    const val indicatorManagerKey: String = "indicatorManager"
    const val itemCategory2Key: String = "item_category2"
    const val lastReceivedUriTimestampsKey: String = "last_received_uri_timestamps_by_source"
    const val loadControllerKey: String = "loadController"
    const val loadedUserIdMessage: String = "Loaded userId "
    const val maxHeightSeparator: String = ", maxHeight="
    /**
     * A format string with two %s slots: the first takes the type, the second the parameter key,
     * so arguments must be passed in that order.
     */
    const val missingParameterFormat: String = "No value of type '%s' exists for parameter key '%s'."
    const val mobileAdsImpressionListenerKey: String = "mobileAdsSchemeImpressionListener"
    const val msaExperimentsLogKey: String = "gads:msa:experiments:log"
    const val networksKey: String = "networks"
    /**
     * A backslash and an n as two characters, the same text as the constant of this name in
     * AdEventStrings.
     */
    const val newlineEscape: String = "\\n"
    const val noAdsKey: String = "no_ads"
    const val noScaleName: String = "NO_SCALE"
    const val operationKey: String = "operation"
    const val pcmaName: String = "PCMA"
    /**
     * A lone percent sign. Used as a format pattern, it starts a conversion instead of printing
     * itself.
     */
    const val percentSign: String = "%"
    const val pivotXKey: String = "pivot_x"
    const val pressureKey: String = "pressure"
    const val productIdKey: String = "productId"
    const val requestIdInt32Key: String = "gads:request_id_int32:enabled"
    const val responseIdLabel: String = "Response ID"
    /**
     * The standard Android broadcast action that the platform sends when the screen turns off.
     */
    const val screenOffAction: String = "android.intent.action.SCREEN_OFF"
    const val sliceCheckpointMessage: String = "Writing slice checkpoint for central directory."
    const val sqLiteDatabaseKey: String = "sqLiteDatabase"
    /**
     * Same text as stringTypeName on the next line.
     */
    const val stringTypeKey: String = "STRING"
    const val stringTypeName: String = "STRING"
    const val timeKey: String = "time"
    /**
     * The same text that Kotlin's Boolean.toString gives for true.
     */
    const val trueString: String = "true"
    const val viewCurrentHourKey: String = "view.currentHour"
    const val weatherThemeKey: String = "weatherTheme"
}
