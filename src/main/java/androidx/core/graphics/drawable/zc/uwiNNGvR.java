/*
 * Holds another pool of public static String fields with no behavior: map keys, a date pattern,
 * punctuation and message fragments. Some values repeat under different names, for example "env"
 * and "key". Changing one field therefore leaves its twin unchanged.
 */
package androidx.core.graphics.drawable.zc;

public class uwiNNGvR {

    public static String PeTPesvCacb = "ConnectivityMonitor";
    public static String TTYzl = "queries";
    public static String amMuCbutZVoV = "nativeAdControllers";
    public static String adIokT = "";
    public static String kRrBMWXxUS = "gads:adshield:enable_adshield_instrumentation";
    public static String blKSmxywqZoLsmT = "view";
    public static String tTagknYFgZqX = "sizeConstraintType";
    public static String MJtVTac = "The root id in BrowserRoot cannot be null. Use null for BrowserRoot instead";
    public static String cVGENnwDvpUfnr = "json";
    public static String XPdOJL = ", industryIcon=";
    public static String KJzBsBOOBKzaym = "SUBLOCALITY_LEVEL_4";
    public static String uXhtZIVJjxEeBsX = "rawExpr";
    public static String jDhVN = "context";
    public static String vGInmM = "$eventName";
    /**
     * A single closing brace, kept as its own value rather than written inline.
     */
    public static String MVwKAefKlSIXp = "}";
    public static String UXLRlchh = "postfix";
    public static String FqePPjRyx = "env";
    /**
     * This is a date-time pattern with a quoted literal T and 24-hour hours. It has no time zone
     * and no fractional seconds, so text formatted with it carries neither.
     */
    public static String pysWFdHNnmDxIC = "yyyy-MM-dd'T'HH:mm:ss";
    public static String AACCCvXJdChICHx = "adActivityListener";
    public static String AUwlCGNQuFXSwx = "setCurrentScreen";
    public static String BnmLOlRy = "scaleX";
    public static String DIBGbHpauJUrn = "key";
    public static String GeSqR = "ForecastTomorrowPeriod(conditionId=";
    public static String HpyMzPrg = ", likelihood=";
    public static String HspE = "valid token";
    public static String IOqauBDI = "logger";
    public static String QOWMW = "version";
    /**
     * Holds the same text as FqePPjRyx but is a separate field, so reassigning either one does not
     * affect the other.
     */
    public static String TgKLmVOd = "env";
    /**
     * Duplicates the value of DIBGbHpauJUrn in its own independent slot.
     */
    public static String XFwAROvZVc = "key";
    public static String YBZfz = ", adPod=";
    public static String YVkoNsTWtCadYSm = "TaskCollectSignals";
    public static String ZBArCcd = "it";
    public static String ZOP = "skipVideoBuffer";
    public static String bct = "onNativeAdClicked";
    public static String kNNWcFmAAUs = "defaultValue";
    /**
     * Two names joined by a comma. Splitting on "," gives two items, "_npa" and "npa", in that
     * order.
     */
    public static String orJrcTNM = "_npa,npa";
    public static String rVttnxgQOERX = "messages";
    public static String xjHtuczKorswi = "inapp";
    public static String xmpPclq = "DashMediaSource";
    public static String xtqTqUr = "The android:onClick attribute cannot be used within a restricted context";
    public static String zYxxucXcbCnqNWr = "zzg";

}
