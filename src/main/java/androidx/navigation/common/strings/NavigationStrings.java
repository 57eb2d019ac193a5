/*
 * Holds a flat set of unrelated string values as public static fields, read by name from
 * elsewhere, with no methods, initialization order or shared logic tying them together. None of
 * the fields is final, so none is a compile-time constant. Each read returns the field's current
 * value, and an assignment from any code changes it for every later reader in the process.
 */
package androidx.navigation.common.strings;

public class NavigationStrings {
    public static String uriKey = "uri";
    public static String prefsKey = "prefs";
    public static String repeatedFieldError = "getRepeatedField() can only be called on repeated fields.";
    public static String viewCreatorKey = "viewCreator";
    public static String zzqKey = "zzq";
    public static String closedState = "closed";
    public static String breakfastValue = "BREAKFAST";
    public static String statementError = "Error during statements execution.";
    public static String emptyStringA = "";
    public static String requiredNetworkTypeKey = "required_network_type";
    /**
     * The leading ") " and trailing " (" wrap the values around it when concatenated: "A" + this +
     * "B" gives "A) to destination (B".
     */
    public static String destinationSeparator = ") to destination (";
    public static String forecastHourlyKey = "forecastHourly";
    /**
     * "und" is the BCP 47 language subtag for an undetermined language.
     */
    public static String undLanguage = "und";
    public static String mainThreadExecutorKey = "mainThreadExecutor";
    public static String directionLabel = ", direction=";
    public static String barValue = "BAR";
    public static String loggingPayloadError = "Unable to create logging payload";
    public static String townKey = "town";
    public static String emptyStringB = "";
    /**
     * Equals the service name held by Context.LAYOUT_INFLATER_SERVICE, so passing it to
     * getSystemService returns a LayoutInflater.
     */
    public static String layoutInflaterService = "layout_inflater";
    public static String activityOptionsBundleExtra = "androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE";
    public static String keyName = "key";
    public static String gateKeeperPrefix = "GateKeeper(name=";
    public static String closeBrace = "}";
    public static String divKitActionAdapterKey = "divKitActionAdapter";
    public static String emptyStringC = "";
    public static String viewTag = "v";
    public static String mediaPlayerInitMessage = "AdMediaPlayerView init MediaPlayer";
    public static String emptyStringD = "";
    /**
     * SQLite statement text; the FULL mode copies every frame in the write-ahead log back into the
     * database file, waiting on writers and readers as needed.
     */
    public static String walCheckpointSql = "PRAGMA wal_checkpoint(FULL)";
    public static String parentHtmlWebViewKey = "parentHtmlWebView";
    public static String variantSerializeError = "Unable to serialize variant: ";
    public static String zzfKey = "zzf";
    public static String wbgKey = "wbg";
    /**
     * JVM method descriptor form: the method name, an empty parameter list, then an object return
     * type written as L<class path>;.
     */
    public static String adEventsReceiverSignature = "getAdEventsReceiver()Lcom/monetization/ads/base/AdEventsReceiver;";
    public static String activityManagerService = "activityManager";
    public static String alwaysPromptForAccountKey = "alwaysPromptForAccount";
    public static String uvIndexLookup = "view.findViewById(R.id.uvIndex)";
    public static String strokeColorLabel = ", strokeColor=";
    public static String notFoundSuffix = "' is not found ";
}
