/*
 * Holds a flat pool of text values as public static String fields: keys, identifier names, log and
 * error message fragments. The class has no methods and no instance state. Other code reads each
 * value by class reference, so every field is one slot shared by the whole class.
 */
package android.graphics.Uat;

/**
 * None of the fields is final, so an assignment anywhere replaces the value for every later
 * reader. Because they are not compile-time constants, javac also cannot inline them into callers.
 */
public class jDACRMidho {

    public static String HlJw = "url";
    public static String MNcsmv = "adapter";
    public static String xZCYfzJRqHMF = "HEAD";
    public static String nardl = "playresy";
    public static String lpNtyLuWWD = "remove_ads_popup";
    public static String CNXZj = "proxy-authorization";
    public static String FZsohJ = "isml";
    public static String CSTeuiojEquHBO = "paw_id";
    public static String vYbGQPYGuQatb = "html_template_url";
    public static String pBKmUWJsiM = "layer.force_staying_time";
    /**
     * The leading space is part of the value and there is no trailing space. Trimming or
     * reformatting it changes any text built by joining it to other pieces.
     */
    public static String XdXzpXz = " was specified";
    public static String BPg = "AppLovinEventService";
    public static String FzU = "MaxNativeAdListener.onNativeAdLoaded(nativeAdView=";
    /**
     * The value stops at the equals sign and leaves the bracket open, so on its own it is only the
     * start of a larger text.
     */
    public static String UloWSDDETGh = "[status=";
    public static String XZXUOkyyEvdG = ", previewImageFilename=";
    public static String gKISX = "No VAST response received.";
    public static String CRw = "Unexpected end of DN: ";
    public static String LObDLWVlzWmCpvS = "symbol";
    public static String nOCxNR = "Could not access the field in remoteBinder.";
    public static String lLdkvHHUsWrjXhn = "clicked";
    public static String Lpk = "App relaunched via launcher without an ad hidden callback, manually invoking ad hidden";
    public static String lflGk = "UNABLE_TO_PRECACHE_VIDEO_RESOURCES";
    public static String ZQerDLqgJb = "desc";
    /**
     * The value ends with an opening quote and has no closing one, so it is only a prefix for text
     * joined after it.
     */
    public static String cgScfWv = "Failed parsing '";
    public static String pTU = "Failed to compute digest(s) of contents";
    public static String sxzBoagLQCmjjcR = "[REASON]";
    public static String ZEruKUOFLvyuXg = "bodyView";
    public static String RrmJWHuquItysG = "binderConfiguration";
    public static String grrwHrw = "Exception during lenientFormat for ";
    public static String HpDXBBrjoTmdW = "com.applovin.application_paused";
    public static String iwEUGMo = "android.intent.action.DEVICE_STORAGE_OK";
    public static String PKTQWwTvizfaMjf = "divView";
    public static String aaQHyc = "Too many stream changes, so dropping offset: ";
    public static String RcFpltTt = "onAttach called multiple times with different Context! Hilt Fragments should not be retained.";
    public static String LZVvENCyA = "title";
    public static String TcI = " appears to be blocked, please run registerGnssStatusCallback() directly on a Looper thread or ensure the main Looper is not blocked by this thread";
    public static String VwyUDYRE = "vorbis";
    public static String kLXFyMOfzEyR = "BOTTOM";
    public static String LJvFsyzaOvM = "<this>";
    public static String NGH = "secondary_container";
    public static String OBLSkDWwFSZooQ = "this$0";
    /**
     * A single colon character, kept as a separate field so it can be replaced on its own.
     */
    public static String GSrZtSAVUwCOdDu = ":";
    public static String hBpv = "errorConverter";

}
