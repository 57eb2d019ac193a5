/*
 * Groups unrelated string values as public static fields with no behavior of their own, including
 * keys, labels, log messages and separators. Nothing here enforces any relation between the
 * fields. Because none is final, an assignment from any code replaces the value for all later
 * reads.
 */
package androidx.transition.strings;

public class TransitionStrings {

    public static String adCheckLog = "[ads] [is] check to show ad...";
    public static String occurrenceCountLabel = " occurrences to a count of ";
    public static String fbOrderIdKey = "fb_order_id";
    public static String fiftyDpSuffix = "_50sdp";
    public static String alwaysValue = "ALWAYS";
    public static String hostSidKey = "host_sid";
    public static String nanRoundError = "Cannot round NaN value.";
    public static String oldItemKey = "oldItem";
    /**
     * Ends with a space so an amount appended directly reads as text, e.g. appending "5s" gives
     * "Rescheduling expiration with remaining 5s".
     */
    public static String rescheduleExpirationLog = "Rescheduling expiration with remaining ";
    public static String closeParen = ")";
    public static String resultKey = "result";
    public static String videoValue = "VIDEO";
    public static String persistedDataUpdated = "Updated persisted data";
    public static String contextKey = "context";
    public static String audioFormatError = "Audio format not supported: ";
    public static String ctaColorKey = "layer.cta_color";
    /**
     * Takes three integer arguments in order: String.format(positionFormat, 3, 10, 7) yields "Pos:
     * 3, limit: 10, len: 7". Passing fewer arguments throws MissingFormatArgumentException.
     */
    public static String positionFormat = "Pos: %d, limit: %d, len: %d";
    public static String arrowSeparator = "-->";
    public static String appInfoError = "Couldn't get own application info: ";
    /**
     * Protobuf generated code names repeated-message accessors getXOrBuilderList, so appending
     * this to "getX" forms that accessor's name.
     */
    public static String orBuilderListSuffix = "OrBuilderList";
    public static String nonStreamingAdLog = "Begin processing for non-streaming ad #";
    public static String getMillisName = "getMillis";
    public static String availableSuffix = " available";
    public static String envKey = "env";
    public static String lessThanSymbol = "<";
    public static String hsdpaValue = "HSDPA";
    public static String emptyStringE = "";
    public static String computeBlockName = "computeBlock";
    /**
     * A CSS named color, written in lowercase as CSS color names are.
     */
    public static String oldLaceValue = "oldlace";
    public static String appNextWrapperKey = "appNextMediaViewWrapper";
    public static String valueLabel = ", value=";
    public static String rightValue = "right";
    public static String playableAdCompanionName = "PlayableAdCompanion";
    /**
     * The trailing colon and space leave room for the offending byte value to be appended after
     * the message.
     */
    public static String utf8ContinuationError = "Invalid UTF-8 sequence continuation byte: ";
    public static String colonSeparator = " : ";
    public static String stringValue = "STRING";
    public static String prettyPrintIndentKey = "prettyPrintIndent";
    public static String debugEventsReporterKey = "debugEventsReporter";
    /**
     * Intent extra key that Google Play services location APIs use to carry a LocationAvailability
     * value.
     */
    public static String locationAvailabilityExtra = "com.google.android.gms.location.EXTRA_LOCATION_AVAILABILITY";
    public static String firebaseAuthHeader = "Goog-Firebase-Installations-Auth";
    public static String paymentInfoAvailable = "PAYMENT_INFO_AVAILABLE";
    public static String preloadDataSourceKey = "preloadDataSource";
    public static String buttonKey = "button";
    public static String errorsSuffix = " errors";
    public static String rolloutsKey = "rollouts";
    public static String packageNameLabel = ", packageName=";
    public static String selectedActionsKey = "selected_actions";
    public static String colonSymbol = ":";
    public static String unspecifiedStateValue = "UNSPECIFIED_STATE";
    public static String facebookUrl = "https://facebook.com";
    public static String dataExceptionError = "Exception getting data.";
    /**
     * This is the four-letter text, not a null reference; it equals what String.valueOf returns
     * for a null object.
     */
    public static String nullValue = "null";
    public static String keyValue = "key";
    public static String uiModeKey = "uimode";
}
