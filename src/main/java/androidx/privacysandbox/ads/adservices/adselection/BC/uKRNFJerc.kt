/*
 * Keeps a third pool of string constants as mutable static fields on a singleton object, with no
 * methods. The entries include a bare format placeholder and opening brackets. There are also
 * label fragments such as "Visibility(unit=" and ", appBuildVersion=" for building text, two
 * regular expressions, a time-zone ID and error messages. Because every value is a plain field,
 * Java callers read and assign it directly.
 */
package androidx.privacysandbox.ads.adservices.adselection.BC

object uKRNFJerc {
  /**
   * A format pattern that inserts its single argument unchanged; for example, formatting 42 gives
   * "42".
   */
  @JvmField var BKnUDzfRBxwJlZ = "%s"

  /**
   * Opens a parenthesis without closing it, so it serves as a prefix that needs a value and
   * closing text appended.
   */
  @JvmField var BMLrsnKkDZj = "Visibility(unit="

  @JvmField var BSSmaYCWk = "Failed to delete database file ("

  @JvmField var CVNfkUHxThDB =
    "onConnectionSuccess must only be called on the Handler thread"

  @JvmField var FRHwztoPdvJDAs = "index"

  /**
   * The escaped dollar makes the value the literal text $title, not an interpolation of a variable
   * named title.
   */
  @JvmField var FxGzT = "\$title"

  @JvmField var GtFIzIThyEOJlBV = ""

  @JvmField var HDCZQdzJcLg = "predicate"

  @JvmField var IngMpafGkIO = "Missing required properties:"

  @JvmField var KKOFVQWclFC = ", appBuildVersion="

  @JvmField var KMX = "javascript:"

  /**
   * Matches the whole of "_ltv_" followed by exactly three capital ASCII letters; for example,
   * "_ltv_ABC" matches while "_ltv_abc" and "_ltv_ABCD" do not.
   */
  @JvmField var KkkYqhfBbL = "^_ltv_[A-Z]{3}$"

  /**
   * A time-zone ID that both java.util.TimeZone and java.time.ZoneId accept.
   */
  @JvmField var LdSjsfNDGAvGUrC = "UTC"

  @JvmField var LlNLWlRbU =
    "Skipping expand command without user interaction"

  @JvmField var NVuUXDjlMz = "Incomplete document"

  @JvmField var OHhwqXOqHrsz = "("

  @JvmField var PatDLZKdVRhl = "source"

  @JvmField var VzflIJPEaMuFOB =
    " not found. Did any MotionEvents get skipped?"

  @JvmField var WOmWIM = "sdkEnvironmentModule"

  @JvmField var XDYBFisW = "cache"

  @JvmField var XGjddT = "baseContext"

  @JvmField var XiRjvHdCDNfHLW = "A_AC3"

  @JvmField var XyIbcylIeShL =
    "delTrackerInfo count = "

  @JvmField var YFIDDujIwovSu =
    "Error writing entry; local database full"

  @JvmField var YGxNAflpsbWeV =
    "call to 'resume' before 'invoke' with coroutine"

  @JvmField var ZEsxiRECCEzB = "friendlyOverlays"

  @JvmField var ZeEFImjSCQdxJ =
    "No companion ad provided. Skipping..."

  @JvmField var aHeyFSNyROyyX = "activity"

  @JvmField var dERhzKZtkyAorC = " derived"

  @JvmField var fPuYsYBFH = "FragmentManager has been destroyed"

  @JvmField var hKwrRY = "type"

  @JvmField var hMrBXCZIKVDDEa =
    "Got onActivityResult with wrong requestCode: "

  @JvmField var hRKoeTbGMU = "ExposureIndex"

  @JvmField var heKgxSwRrr = "onAppOpenAdLoadFailed"

  @JvmField var hyVCbFx =
    "PreRollFragment\$onCreateView"

  @JvmField var iWvxTVjTFCZGA = "identifiersLoadListener"

  @JvmField var iYqVGcpENf = "CustomTabsManager"

  @JvmField var lKYzuXSFaegBW = "5-10"

  @JvmField var mUfhSRd = "contract"

  @JvmField var oHyhMFWmFRlsGsV = "encoder"

  @JvmField var oXiPkljV = "["

  @JvmField var ozIrihIBpqay =
    "Content hash thread already started, quitting..."

  @JvmField var pdhKNqdZVJ =
    "verificationResourcesLoader"

  /**
   * The doubled backslashes leave a single backslash before d and b in the pattern, so group 1
   * captures the digits after "LAST-MSN=". For example, "LAST-MSN=42" yields "42", and the word
   * boundary ends the run of digits.
   */
  @JvmField var poSnmp = "LAST-MSN=(\\d+)\\b"

  @JvmField var qvnIjqDYvc = "listener"

  @JvmField var sswNufQTdDmP = "zzF"

  @JvmField var uPGFMbnHA = "Starting reload."

  @JvmField var uZE = "serialName"

  @JvmField var uxruJicc = "function"

  /**
   * Same text as UvllHmFduRe in ALuwYLcNEMQ but a separate field, so the two can diverge if either
   * is reassigned.
   */
  @JvmField var wiyCXhUvAD = "executor"

  @JvmField var xknUnBiU = "|ES"

  @JvmField var yBtPLMMCNnRD = "adFoxView"
}
