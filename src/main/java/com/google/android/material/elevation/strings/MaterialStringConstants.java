/*
 * Holds a flat set of string constants as public static fields, with no methods or logic; other
 * code reads them by name. None of the fields are final, so any code can reassign one at run time,
 * and every later reader sees the new value. Several hold equal text under different names:
 * NAME_KEY, NAME_PROPERTY and NAME_LABEL are all "name". Changing one of them leaves the others as
 * they were.
 */
package com.google.android.material.elevation.strings;

public class MaterialStringConstants {
    public static String sdkVersion = "1.4.0-alpha02"; 
    public static String sdkEnvironmentModuleName = "sdkEnvironmentModule"; 
    public static String NAME_KEY = "name"; 
    public static String TARGET_KEY = "target"; 
    public static String FRENCH_LANGUAGE = "fr"; 
    public static String GET_CALL_LABEL = "get(...)"; 
    public static String APPLOVIN_FULLSCREEN_ACTIVITY = "AppLovinFullscreenActivity"; 
    public static String ZZG_TAG = "zzg"; 
    public static String VIDEO_PROGRESS_PATH = "/video_progress"; 
    public static String RD_TAG = "rd"; 
    public static String STANDALONE_MODE = "standalone"; 
    public static String TYPE_FIXED32_NAME = "TYPE_FIXED32"; 
    public static String G_TAG = "G"; 
    /**
     * Ends in a space so that a value appended right after it reads as separate text.
     */
    public static String GIVING_UP_DELIVERY_PREFIX = "Giving up on delivering "; 
    public static String SIGNALS_KEY = "signals"; 
    public static String OPENED_CONNECTIONS_PREFIX = "Opened connections: "; 
    public static String LAYOUT_HEIGHT_KEY = "layout_height"; 
    public static String BIDDING_BANNER_PLACEMENT_ERROR = "Failed to load bidding banner ad from Liftoff Monetize. Missing or Invalid Placement ID configured for this ad source instance in the AdMob or Ad Manager UI."; 
    public static String OUTER_THIS_KEY = "this$0"; 
    public static String NULL_PRIMARY_TEXT_MESSAGE = "Null primaryText"; 
    public static String SEQUENTIAL_WORKER_STATE_PREFIX = "SequentialExecutorWorker{state="; 
    public static String MIDI_EXTENSION = ".midi"; 
    public static String EMPTY_STRING = ""; 
    public static String NAME_PROPERTY = "name"; 
    public static String VAST_VIDEO_AD_KEY = "vastVideoAd"; 
    public static String DIV2_VIDEO_TYPE = "DIV2.VIDEO"; 
    public static String STATE_PREFIX = "state: "; 
    public static String NR_STATE_NOT_RESTRICTED = "nrState=NOT_RESTRICTED"; 
    public static String IDS_KEY = "ids"; 
    public static String OREGON_LABEL = "Oregon"; 
    public static String NAME_LABEL = "name"; 
    public static String VIEW_PROVIDER_KEY = "viewProvider"; 
    public static String REQUEST_METHOD_PREFIX = "Request{method="; 
    public static String POP_UP_TO_KEY = "popUpTo"; 
    public static String REGISTRY_KEY = "registry"; 
    public static String FALSE_STRING = "false"; 
    public static String MEDIA_VIEW_RENDER_CONTROLLER_KEY = "mediaViewRenderController"; 
    public static String CARRIAGE_RETURN = "\r"; 
    public static String INTERNAL_STORAGE_READ_ERROR = "Error reading from internal storage."; 
    public static String CEA708_TYPE = "cea708"; 
    public static String UNKNOWN_ERROR_CODE_PREFIX = "UNKNOWN_ERROR_CODE("; 
    public static String TRUE_STRING = "true"; 
    public static String ANDROID_PLATFORM = "android"; 
    /**
     * Regular expression text, not a compiled Pattern. It matches a whole string that starts with
     * "mp4a." and two letters or digits (group 1), optionally followed by a dot and one or two
     * digits (group 2). For example, "mp4a.40.2" gives groups "40" and "2", while "mp4a.40.123"
     * does not match.
     */
    public static String MP4A_CODEC_PATTERN = "^mp4a\\.([a-zA-Z0-9]{2})(?:\\.([0-9]{1,2}))?$"; 
    public static String UNEXPECTED_SAIO_COUNT_PREFIX = "Unexpected saio entry count: "; 
    public static String PUT_INT_METHOD = "putInt"; 
}
