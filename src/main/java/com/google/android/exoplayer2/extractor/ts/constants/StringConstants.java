/*
 * Collects string literals as public static fields so that other classes can read them by name
 * instead of repeating the text. The class has no logic, and nothing here reads the fields. The
 * fields are not final, so any code can reassign one, and every later reader sees the new value.
 */
package com.google.android.exoplayer2.extractor.ts.constants;

/**
 * Holds shared string constants.
 */
public class StringConstants {
    public static String watermarkKey = "google_watermark";
    public static String rawDataKey = "rawData";
    public static String toStringName = "toString";
    public static String hostModuleKey = "zzh";
    public static String temporaryExperimentKey = "gads:temporary_experiment_id:11";
    public static String appQualitySessionPrefix = "appQualitySessionId: ";
    public static String emptyString = "";
    public static String nativeHtmlImageAssetFlag =
            "gads:native_html_image_asset:enabled";
    public static String hashSeparator = "#";
    public static String acceptedValue = "accepted";
    public static String oneValue = "1";
    public static String impressionErrorMessage = "Error during performing handleImpression";
    public static String playServicesUnavailableKey =
            "common_google_play_services_api_unavailable_text";
    public static String webViewDestroyedMessage =
            "#004 The webview is destroyed. Ignoring action.";
    public static String allValue = "all";
    /**
     * Starts with a comma and a space and ends with '=', so appending it to a longer string reads
     * as a label that the following value completes.
     */
    public static String skinIdPrefix = ", skinId=";
    public static String localeFormatCall =
            "java.lang.String.format(locale, format, *args)";
    public static String didClickEvent = "DID_CLICK";
    public static String nullContextMessage = "Context can not be null.";
    public static String renamingPrefix = "Renaming ";
    public static String registryStateKey = "registryState";
    /**
     * Starts with a space so that it can follow a name directly: "Foo" plus this text gives "Foo
     * does not implement Serializable.".
     */
    public static String notSerializableMessage = " does not implement Serializable.";
    /**
     * Has the same text as closingBrace, but the two are separate fields, so reassigning one
     * leaves the other unchanged.
     */
    public static String closingBraceOther =
            "}";
    public static String otherValue = "other";
    public static String linkUtilsName = "LinkUtils";
    public static String requestTagKey = "requestTag";
    public static String pingSuffix = " ping";
    public static String tbpmValue = "TBPM";
    public static String mediaViewKey = "mediaView";
    public static String closingBrace = "}";
    public static String byteCountLabel = " byteCount=";
    public static String semicolon = ";";
    public static String space = " ";
    /**
     * Ends with a space so that an index number can be appended directly.
     */
    public static String unpairedSurrogateMessage =
            "Unpaired surrogate at index ";
    public static String commaSeparator = ", ";
    /**
     * Begins with a newline, so appending it starts a new line after whatever text comes before
     * it.
     */
    public static String rootCauseHeader = "\nThere was 1 root cause:";
    public static String reportKey = "report";
    public static String valueKey = "value";
    public static String priorityKey = "priority";
    public static String invalidBooleanMessage = "Invalid boolean value for ";
    public static String loadControllerKey = "loadController";
    public static String emptyValue = "";
    /**
     * The two literals joined by + form a single string; the split only keeps the line short.
     */
    public static String viewModelNotAttachedMessage =
            "Your activity is not yet attached to the Application instance. You "
                    + "can't request ViewModel before onCreate call.";
    public static String appLocalesHelperName = "AppLocalesStorageHelper";
    public static String settingsVersionKey = "settings_version";
    public static String transparentValue = "transparent";
    public static String unexpectedMimeMessage = "Unexpected MIME type.";
    /**
     * Starts and ends with a space, so a count placed before it and a limit appended after it read
     * as one message.
     */
    public static String maxCustomKeysMessage =
            " entries when adding custom keys. Maximum allowable: ";
    public static String sdkModuleKey = "zzg";
}
