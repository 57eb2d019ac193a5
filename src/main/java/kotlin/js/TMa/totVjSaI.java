/*
 * Holds a flat table of text values (keys, identifiers, MIME types, charset and algorithm names,
 * and log or error messages), each exposed as a public static String. Nothing in the class reads
 * or combines them; callers elsewhere reference the fields directly by name.
 */
package kotlin.js.TMa;

/**
 * The fields are not final, so they are not compile-time constants: each use reads the current
 * value, and any code can reassign one, changing it for every later reader.
 */
public class totVjSaI {
  public static String ACu = "adStateHolder";
  public static String AEcYAwnyth = "1";
  public static String BtF = "bookmark";
  public static String DopHDIKmMjzgY = "Failed to update stat, no stat provided";
  public static String EpWc = "clickConnector";
  public static String FYDHRFAzOQnkfNH = "RescheduleReceiver";
  public static String FappbT = "Util";
  /**
   * Ends with a separator so a value can be appended directly, as with the other prefixes here
   * that end in " = ", ": " or "(".
   */
  public static String GMjLLnaWDObnf = ", size = ";
  public static String HBVpF = "android.intent.action.BATTERY_CHANGED";
  public static String HUXRvxsi = "onAdRevenuePaid";
  public static String IKXHf = "adResponse";
  public static String KOJrhivdFpTwmw = "filter";
  public static String MVjRSXwBf = "transitionPathRotate";
  public static String NhxZwSJXcMn = "Impression event can only be sent once";
  public static String OegvJjXJYUz = "autoCloser";
  public static String PqqDxvAhG = "measurement.upload.window_interval";
  public static String PxZSofSom = "[ads] [aoa] ad showed full-screen content";
  public static String QWxydkyAT = "htmlAdResponseReportManager";
  public static String RUVACufq = "Updating proxies: (BatteryNotLowProxy (";
  public static String RrzFeJfAxivem = "PROTOCOL_ERROR SETTINGS_MAX_FRAME_SIZE: ";
  public static String SRgqKGARWEZ = "ad_values";
  public static String TYZEuJxKv = "signum";
  public static String Ugz = "med_waterfall_ad_invalid_response";
  public static String VOna = "this$0";
  public static String VuxdvErpb = "WorkContinuationImpl";
  public static String WBIMWjWxrN = "request";
  public static String YLnzelbrCum = "zzn";
  public static String aDUqqfLtuFuo = "audio/mp4a-latm";
  public static String aQbSYho = "#008 Must be called on the main UI thread.";
  public static String cbSvkIpIyByvY = "android:preferences";
  public static String cbYo = "TOTALCOUNT";
  public static String cdMfe = "";
  public static String diRgMVrJGad = "MD5";
  public static String eOU = "com.apple.iTunes";
  public static String eSCbEWYXqGq = "TVSHOWSORT";
  public static String fNokxCaVqxPykM = "end";
  public static String gdfXrYBW = "display_name";
  public static String hKkkCQnHvbDMKRA = "details";
  /**
   * A format string with two %s placeholders, so String.format needs two arguments; for example, a
   * method and a count of 2 give "... but has 2 parameters."
   */
  public static String iMexCQxlOY = "Method %s has @Subscribe annotation but has %s parameters. Subscriber methods must have exactly 1 parameter.";
  public static String iWeJwEbXNQnVwZe = "a2";
  public static String icq = "#EXT-X-SESSION-KEY";
  public static String kUbabxLGheU = "track_active_style";
  public static String pAPHqkFFqhXfPb = "UTF-16LE";
  public static String qbsmysfyYbsZrxt = "slotId";
  public static String qcSasU = "Range = ";
  public static String qrhgnM = "com.google.android.gms.ads.internal.offline.IOfflineUtils";
  public static String sndMfOG = "Already attached";
  public static String txKCPEWnF = "width";
  public static String unLkgbk = "audio/ac4";
  public static String vkbbYIEdW = ", icons=";
  public static String wZJcDAipMGc = "endpage.click_type";
  /**
   * A message prefix; the offending identifier is meant to be concatenated after the trailing
   * colon and space.
   */
  public static String ylfq = "identifier must contain only ASCII letters, digits or underscore: ";
  public static String ysG = "request_id";
  public static String zJhZhOZpZI = "Tracking click on an ad...";
  public static String zLQTmuS = "android.conversationTitle";
}
