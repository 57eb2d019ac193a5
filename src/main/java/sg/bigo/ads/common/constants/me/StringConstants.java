/*
 * Holds one flat set of shared string values as public static fields of a single class, with no
 * methods and no logic. The fields are not final, so any code may reassign one, and every reader
 * then sees the new value; nothing here orders or guards such writes. The values mix message
 * fragments, keys, MIME-type strings and class or field names.
 */
package sg.bigo.ads.common.constants.me;

public class StringConstants {
    /**
     * Ends with a space so a count appended after it stays separated from the last word.
     */
    public static String elementCountMessage = "Requested element count ";
    public static String fontsProviderName = "FontsProvider";
    public static String fullscreenActivityClass = "AppLovinFullscreenActivity";
    public static String zipMagic = "PK";
    public static String crashReportStacktraceKey = "gads:sdk_crash_report_full_stacktrace";
    public static String bitmapThreadError = "LoadBitmapFromDiskRunnable can't be executed in the main thread";
    public static String minuteForecastViewModelClass = "com.zalrotra.weatherinterface.minuteforecast.MinuteForecastViewModel";
    /**
     * Begins with a closing parenthesis, so it continues text that opened one earlier.
     */
    public static String stateSuffix = ").state:";
    public static String sslSocketFactoryName = "sslSocketFactory";
    public static String finalExceptionName = "finalException";
    /**
     * The leading space and trailing equals sign make it a " name=" fragment that expects a value
     * appended right after it.
     */
    public static String authParamsPrefix = " authParams=";
    public static String savingsTextColorPrefix = ", savingsTextColor=";
    public static String g711ALawMimeType = "audio/g711-alaw";
    public static String appsPath = "apps";
    /**
     * Opens a brace that this string does not close, so the text joined after it must supply the
     * closing one.
     */
    public static String rolloutAssignmentPrefix = "RolloutAssignment{rolloutId=";
    public static String thisReceiverName = "<this>";
    public static String backgroundClickedEvent = "BACKGROUND_CLICKED";
    public static String phoneType = "phone";
    public static String invalidAdapterSuffix = " (not a valid adapter).";
    public static String transitionPathRotate = "transitionPathRotate";
    public static String chromeCustomTabsEnabledKey = "gads:chrome_custom_tabs_browser_v2:enabled";
    public static String frameName = "frame";
    public static String soulName = "Soul";
    /**
     * Ends with a colon and space, so the appended type reads as a separate item after the colon.
     */
    public static String unsupportedDecoderMessage = "Attempted to create decoder for unsupported MIME type: ";
    public static String currentExoPlayerProviderName = "currentExoPlayerProvider";
    public static String xTarMimeType = "x-tar";
    public static String adChoicesIconKey = "AD_CHOICES_ICON";
    public static String typeInt32Name = "TYPE_INT32";
    public static String zzdName = "zzd";
    public static String purchaseAction = "com.facebook.internal.PURCHASE";
    public static String eventControllerName = "eventController";
    public static String envName = "env";
    public static String ttmlDecoderName = "TtmlDecoder";
    /**
     * The trailing space keeps whatever name is appended from running into the word.
     */
    public static String failedWritingMessage = "Failed writing ";
    public static String strokeWidthKey = "stroke_width";
    public static String queryCallbackExecutorName = "queryCallbackExecutor";
    public static String preRollNoClickKey = "pre_roll_noclick";
    /**
     * Holds the digit as text, so it can be joined to other strings with no conversion.
     */
    public static String zeroString = "0";
    public static String keepAliveHeader = "Keep-Alive";
    public static String md5Algorithm = "MD5";
    public static String invalidNalLengthMessage = "Invalid NAL length";
    public static String heightKey = "height";
    public static String jsonFormat = "json";
    public static String alternRockGenre = "AlternRock";
    public static String zhNanLocale = "zh-nan";
}
