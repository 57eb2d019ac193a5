/*
 * Holds string constants as public static fields with no methods or logic; other code reads them
 * by name. None of the fields are final, so a reassignment at run time is seen by every later
 * reader. The values mix map and JSON-style keys, log and error message text, and fragments that
 * start with ", " or end with "=". These fragments let descriptive strings be built piece by
 * piece.
 */
package com.iab.omid.library.vungle.walking.async.strings;

public class AdSdkConstants {
    public static String BUILDER_APPLY_DESCRIPTOR = "StringBuilder().apply(builderAction).toString()";
    /**
     * VALUE_ARG_KEY holds the same text, and so do KEY_NAME and KEY_NAME_ALT, so editing one of a
     * pair does not change the other.
     */
    public static String VALUE_KEY = "value";
    public static String VISIBILITY_KEY = "visibility";
    public static String REMOVE_RESULT_PREFIX = "RawJsonRepositoryRemoveResult(ids=";
    public static String TLS_CIPHER_SUITE_NAME = "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384";
    public static String ACTIVITY_KEY = "activity";
    public static String SIS_API_FAILED_EVENT = "sisApiFailed";
    public static String BIG_BAND_GENRE = "Big Band";
    public static String ENV_KEY = "env";
    public static String THREAD_PREFIX = "Thread ";
    /**
     * Follows the JVM method descriptor form: the method name and an empty parameter list, then
     * the return type written as L, a slash-separated class name and a semicolon.
     */
    public static String GET_VIDEO_AD_STATUS_SIGNATURE = "getStatus()Lcom/monetization/ads/instream/status/VideoAdStatus;";
    public static String SET_DEVICE_VOLUME_METHOD = "setDeviceVolume";
    public static String SAME_OBSERVER_ERROR = "Cannot add the same observer with different lifecycles";
    /**
     * A tag name from the HLS playlist format, kept with its leading # character.
     */
    public static String EXT_X_DEFINE_TAG = "#EXT-X-DEFINE";
    public static String OPERATION_KEY = "operation";
    public static String KEY_NAME = "key";
    public static String SUB_SEC_TIME_TAG = "SubSecTime";
    public static String APPLOVIN_BASE_URL = "https://a.applovin.com/";
    public static String VALUE_ARG_KEY = "value";
    public static String EMPTY_STRING = "";
    public static String AUTH_TOKEN_SEPARATOR = ", authToken=";
    /**
     * A standard Java system property key, in the form System.getProperty accepts.
     */
    public static String JAVA_COMPILER_PROPERTY = "java.compiler";
    public static String MAIN_EVENT_KEY = "main_event";
    public static String ADDRESS_COMPONENTS_KEY = "addressComponents";
    public static String RENDERED_TIMER_KEY = "renderedTimer";
    public static String GA_LABEL = "GA";
    public static String APS_ANDROID_PLATFORM = "aps-android";
    public static String BRACKET_SPACE_SUFFIX = "] ";
    public static String PARENT_VIEW_TYPE = "PARENT_VIEW";
    public static String VIEW_FACTORY_KEY = "viewFactory";
    public static String PERCENT_Y_KEY = "percentY";
    public static String DIV_KIT_DESIGNS_SEPARATOR = ", divKitDesigns=";
    public static String KEY_NAME_ALT = "key";
    public static String DEFERRED_DEEP_LINK_RETRY_ERROR = "Permanently failed to retrieve Deferred Deep Link. Reached maximum retries.";
    public static String REQUEST_CONFIGURATION_KEY = "requestConfiguration";
    public static String NULL_RESPONSE_MESSAGE = "Response is null";
    public static String PLACEMENT_ID_KEY = "placementID";
    public static String REWARD_VALIDATED_PREFIX = "Reward validated: ";
    public static String INAPP_CONTINUATION_TOKEN_KEY = "INAPP_CONTINUATION_TOKEN";
    public static String CLICK_HANDLER_TYPE_KEY = "click_handler_type";
    /**
     * Message text for a range whose end index is below its start index.
     */
    public static String RANGE_ERROR_MESSAGE = "toIndex < fromIndex";
    public static String DOWNLOAD_COUNT_SEPARATOR = ", downloadCount = ";
    public static String CONTENT_URL_KEY = "contentUrl";
    public static String SAFEDK_INIT_KEY = "safedk_init";
    public static String EMPTY_ELEMENTS_MESSAGE = "Expected at least one element";
    public static String INTEGER_NULLABLE_TYPE = "integer_nullable";
    public static String INDIE_ROCK_GENRE = "Indie-Rock";
    public static String FEED_ITEM_LOAD_LISTENER_KEY = "feedItemLoadListener";
    public static String THIS_PLACEHOLDER = "<this>";
    public static String GREY_COLOR = "grey";
    public static String CNR_KEY = "cnr";
    /**
     * Ends in a colon and a space so the offending colour text can be appended after it.
     */
    public static String BAD_HSLA_PREFIX = "Bad hsla() colour value: ";
    public static String UID_PREFIX = "UID: [";
    public static String JSON_FORMAT = "json";
    public static String BIDDER_TOKEN_LOADER_CONTROLLER_KEY = "bidderTokenLoaderController";
}
