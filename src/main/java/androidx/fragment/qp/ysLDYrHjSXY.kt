/*
 * Groups more string constants as mutable static fields on a singleton, again with no behaviour.
 * They include short tokens such as a space, "?" and "_", type names, preference and event keys,
 * and message fragments. Many fragments end in a space, a comma or "=", so a value can follow them
 * directly when they are concatenated. No entry reads or writes another, so their order carries no
 * meaning.
 */
package androidx.fragment.qp

object ysLDYrHjSXY {

  @JvmField var CobKDs = " "

  @JvmField var CwmUTamrhrRC = "ContentFetchTask.isInForeground"

  /**
   * Shares its text with QoZzZSNalqvuMHV in ALuwYLcNEMQ, but the two fields are independent, so
   * changing one does not affect the other.
   */
  @JvmField var DgAAUnTcrdEnkn = "1"

  @JvmField var FTUBsessoo = "serialDesc"

  @JvmField var FlLwEKhcmGQLx = "toUpperCase(...)"

  @JvmField var ItkFVyDVC = "?"

  @JvmField var JXVdcodxxgOpTpJ = "network_sdk_version_updated"

  @JvmField var NiGF = "FLOAT"

  @JvmField var PsswDbIbXwtSJ = "video_play_page.is_auto_close"

  @JvmField var QEAtQ = "ProtectionHeader"

  @JvmField var RlzkBL = "keyboardUtils"

  @JvmField var TUdNiB = "SHORT"

  @JvmField var VwlXg = "V_THEORA"

  @JvmField var XPJdmdMhcvXMqLi =
    "Select a network to load test ads using your MAX ad unit configuration. Once enabled, this functionality will reset on the next app session."

  @JvmField var XtCcpGsMJ = "[loc] myloc"

  @JvmField var YOaJmg = "null cannot be cast to non-null type android.view.ViewGroup"

  /**
   * The escaped dollar sign makes this the literal text InterstitialActivity$adClick rather than a
   * string template.
   */
  @JvmField var YeJAGc = "InterstitialActivity\$adClick"

  @JvmField var ZScIVBpz = "_"

  @JvmField var auBEezrh =
    "StringBuilder().apply(builderAction).toString()"

  @JvmField var cYXnP =
    "matches contains a duplicate value"

  /**
   * Ends with "was: " so that a number appended after it reads as one sentence, for example
   * "...but was: 20000".
   */
  @JvmField var eLCtMvseErE =
    "Value passed as maxReportsInDatabaseCount is invalid. Should be less than or equal to 10000, but was: "

  @JvmField var exvRpJTUqdcOmN =
    "IABTCF_gdprApplies should be a 1 or 0 as per IAB guideline"

  /**
   * The trailing space lets a limit be appended directly, for example "exceeded content-length
   * limit of 1024".
   */
  @JvmField var fOyrkdS = "exceeded content-length limit of "

  /**
   * Starts with a comma and ends with "=", so it fits between fields joined into one message, for
   * example ", error code=404"; wSwTGCMjVKK follows the same pattern for a URL.
   */
  @JvmField var hKHZGmm = ", error code="

  @JvmField var kPdPTTWdo = "gct"

  @JvmField var lQzz = "context"

  @JvmField var mDv = "retryPolicy"

  @JvmField var mUOeifiYE = "Unknown scene name: "

  @JvmField var nfCzCMnzA = "yandex_adv_id"

  @JvmField var qCxc = "fb_mobile_pckg_fp"

  @JvmField var rBZqVleqjzB = "ExifInterface"

  @JvmField var sLXtWlySfaueqDT = "source"

  @JvmField var sUKV =
    "com.applovin.sdk.latest_installed_version"

  @JvmField var tJMmmsBCBMfIwj = "amzn_h"

  @JvmField var tsPEUOTYomqs = "create_error_msg"

  @JvmField var uSJI = "Unset color space"

  @JvmField var wSwTGCMjVKK = ", url="

  @JvmField var xGImXiThj = "zzg"

  @JvmField var xQC = "width"

  @JvmField var yBVUBaLIQDaA =
    "Skipping due to null start bounds. Ensure start view is laid out and measured."

  @JvmField var yKqqzInUdE = "notification"

  @JvmField var yLeihqArEIKEmvI = "backgroundColor"

  /**
   * As with YeJAGc, the escaped dollar gives the literal text _resumed$volatile.
   */
  @JvmField var ylpaw = "_resumed\$volatile"

  @JvmField var zVZQDyiQdWVp = "nativeAd"

  @JvmField var zVqtdKE = "Grunge"

  @JvmField var zjxkmriOYjduwUu = "status"

  @JvmField var zoTQQIEDn = "bufferSize must be >= 0"
}
