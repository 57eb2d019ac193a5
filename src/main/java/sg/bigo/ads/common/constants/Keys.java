/*
 * Holds shared string constants (map keys, type names, message prefixes and separators) that other
 * code reads by field reference instead of repeating the literals.
 */
package sg.bigo.ads.common.constants;

/**
 * Every field is public static but not final, so any code can reassign one at run time and later
 * readers see the new value; none of them is a compile-time constant inlined into callers.
 */
public class Keys {

    public static String cldSignalTimeoutKey = "gads:cld_signal_timeout_duration_in_ms";
    public static String migrateValue = "migrate";
    public static String sizeRateCapsPath = "sizeAndRate.vCaps";
    public static String listenerKey = "listener";
    /**
     * envKey, envKeyAlt and envKeyOther all hold "env", so they give the same lookups unless one
     * of them is reassigned.
     */
    public static String envKey = "env";
    public static String startOffsetKey = "startOffset";
    public static String bannerKey = "banner";
    public static String panelKey = "panel";
    public static String queryKey = "query";
    public static String missingDelimiterKey = "missingDelimiterValue";
    /**
     * The separators that start with ", " and end with "=" are meant to be appended after a
     * preceding value when building name=value descriptions.
     */
    public static String nameSeparator = ", name=";
    public static String departureDateKey = "fb_departing_departure_date";
    public static String envKeyAlt = "env";
    public static String textType = "TEXT";
    public static String appliesValue = "APPLIES";
    public static String envKeyOther = "env";
    public static String appOpenEventType = "EVENT_TYPE_APP_OPEN";
    public static String scaleXKey = "scaleX";
    /**
     * Message prefixes that end in a space or ": " expect the detail text to be concatenated
     * directly after them.
     */
    public static String decoderInitFailedMessage = "Decoder init failed: ";
    public static String listSeparator = ", ";
    public static String toKey = "to";
    public static String hiColorSeparator = ", hiColor=";
    public static String jsonKey = "json";
    public static String boolListType = "BOOL_LIST";
    public static String setNativeAdErrorMessage = "Unable to call setNativeAd on delegate";
    public static String regexKey = "regex";
    public static String idKey = "id";
    public static String statusCodeKey = "status_code";
    public static String applicationContextCall = "getApplicationContext(...)";
    public static String methodsKey = "METHODS";
    public static String initialDelaySeparator = ", initialDelay=";
    public static String notMovableSuffix = " is not movable";
    public static String prioritySeparator = ", priority=";
    public static String secSuffix = " sec";
    /**
     * The trailing space lets further text follow directly.
     */
    public static String classDiscriminatorMessage = "Class discriminator was missing and no default serializers were registered ";
    public static String timesKey = "times";
    public static String nativeDisplayType = "NATIVE_DISPLAY";
    public static String adSessionConfigErrorMessage = "Failed to create ad session configuration";
    public static String motoDeviceModel = "moto g(20)";
    public static String featuresKey = "features";
    public static String emptySchemeMessage = "Action[browser]: empty scheme: ";
    public static String dashSeparator = "-";
    public static String appOpenLoadTag = "AppOpenAdManager.load";
    public static String userConsentKey = "user_consent";
    public static String maxRealtimeEventsKey = "measurement.upload.max_realtime_events_per_day";
    public static String summaryKey = "summary";
    public static String disposedH5AdMessage = "Disposed H5 ad #";
    /**
     * A format pattern with two %s placeholders, so String.format needs at least two arguments and
     * throws if given fewer.
     */
    public static String codecCapabilityMessage = "Format exceeds selected codec's capabilities [%s, %s]";
}
