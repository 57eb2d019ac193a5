/*
 * Groups string constants for keys, header and MIME names, colour names, format strings and
 * message fragments in one object. Each is inlined at compile time. Some values match constants in
 * the other strings objects, but each copy is separate, so changing one does not change the
 * others.
 */
package com.bumptech.glide.signature.strings

object CommonStrings {
    const val adConfigurationKey: String = "adConfiguration"
    /**
     * The escaped dollar sign makes the text contain a literal dollar character; without the
     * backslash, Kotlin would read the rest as a string template.
     */
    const val baseBannerDestroyName: String = "BaseBannerView\$destroy"
    const val biddingLogicUriKey: String = "biddingLogicUri"
    /**
     * The standard MIME type for BMP images.
     */
    const val bmpMimeType: String = "image/bmp"
    const val checkFailedMessage: String = "Check failed."
    const val chunkIndexLongUsKey: String = "chunk-index-long-us-durations"
    /**
     * A format string with one %s slot, filled by String.format; keyStrengthFormat below works the
     * same way.
     */
    const val clidsFormat: String = "Clids from satellite: %s"
    const val closeIconVisibleKey: String = "closeIconVisible"
    /**
     * Closes the parenthesis opened by prefixes such as reportToSendPrefix.
     */
    const val closeParen: String = ")"
    const val colorCastError: String = "null cannot be cast to non-null type com.yandex.div.evaluable.types.Color"
    const val customActionDescriptionKey: String = "android.support.customtabs.customaction.DESCRIPTION"
    const val darkOrangeColor: String = "darkorange"
    const val defaultDrmSessionName: String = "DefaultDrmSession"
    const val div2IndicatorName: String = "DIV2.INDICATOR"
    const val dotParenToken: String = ".("
    const val emptyValue: String = ""
    const val envKey: String = "env"
    const val errorsKey: String = "errors"
    const val fbRegistrationMethodKey: String = "fb_registration_method"
    const val iabCcpaUsPrivacyKey: String = "IAB_CCPA_US_PRIVACY"
    const val impressionListenerKey: String = "impressionListener"
    const val instrumentPath: String = "/instrument"
    const val jsonKey: String = "json"
    const val keyStrengthFormat: String = "Key strength was already set to %s"
    const val kotlinVersionKey: String = "kotlin_version"
    const val maxKey: String = "max"
    const val mediaPlayerWrapperName: String = "MediaPlayerWrapper"
    const val media3DecoderName: String = "media3.decoder"
    const val navDeepLinkKey: String = "navDeepLink"
    const val notifyCacheHitName: String = "NOTIFY_CACHE_HIT"
    const val oneString: String = "1"
    const val passwordSeparator: String = "; password: "
    const val percentFormat: String = "%"
    /**
     * Same text as remoteCallFailedMessage in AdEventStrings.
     */
    const val remoteCallErrorMessage: String = "#007 Could not call remote method."
    const val reportToSendPrefix: String = "ReportToSend(report="
    const val seaGreenColor: String = "seagreen"
    const val sdkVersionCodeHeader: String = "SDK-Version-Code"
    const val sunriseKey: String = "weatherData.currentCondition.sunrise"
    const val tagKey: String = "tag"
    const val tcStringBitmask: String = "FEFFFFFFFFFAFFFDCBFFFFFFFFFFFF4F"
    /**
     * Opens a bracket that the caller must close after appending the value.
     */
    const val tcStringVersionPrefix: String = "TCStringV1 [getVersion()="
    const val thisPlaceholder: String = "<this>"
    /**
     * A standard TLS cipher suite name, matched as exact text.
     */
    const val tlsCipherSuiteName: String = "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA"
    const val transitionOutKey: String = "transition_out"
    /**
     * Six characters: a space, a double quote (escaped here), a single quote, less-than,
     * greater-than and a hash.
     */
    const val unsafeUriChars: String = " \"'<>#"
    const val usCountryCode: String = "US"
    const val weatherActivityTypeKey: String = "weather_activity_type"
    const val webSocketLabel: String = " WebSocket "
    /**
     * Lower case. HTTP treats header names without regard to case, but any plain string comparison
     * with this text does not.
     */
    const val wwwAuthenticateHeader: String = "www-authenticate"
    /**
     * Same text as autoPlayKey in AdEventStrings.
     */
    const val autoPlayFlag: String = "auto_play"
}
