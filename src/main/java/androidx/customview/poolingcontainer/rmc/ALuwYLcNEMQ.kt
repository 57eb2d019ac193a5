/*
 * Holds a pool of string constants on a singleton object and has no logic of its own. Each
 * @JvmField var becomes a public mutable static field for Java callers, so reads and assignments
 * go straight to the field with no getter or setter. The values include preference keys, log tags,
 * messages, a format string, a cipher-suite name and a regular expression.
 */
package androidx.customview.poolingcontainer.rmc

object ALuwYLcNEMQ {
  @JvmField var EUyAyQd: String = "gads:afs:csa_webview_static_file_path"

  @JvmField var iyJUrAc: String = "instreamVastAdPlayer"

  @JvmField var DsKIWPQJ: String = "AES"

  /**
   * The leading space is part of the value, so concatenation keeps it between this text and
   * whatever comes before it.
   */
  @JvmField var MJOOcu: String = " services"

  @JvmField var MTKXoMEjybVzUAm: String = "zzj"

  @JvmField var OJEFbQ: String = "logcat_max_line_size"

  @JvmField var vKEidEvTCu: String = "APSAdMobUtil"

  @JvmField var OYKuiPvzqB: String = "vmap_response"

  @JvmField var BMw: String = "facebook_ml/"

  @JvmField var QoZzZSNalqvuMHV: String = "1"

  @JvmField var TFQVQzku: String = "context"

  @JvmField var TFcGjjsXqCYVRq: String = "zzn"

  /**
   * The %s placeholder is filled by a String.format-style call; for example, the argument "abc"
   * gives "Unexpected SDK version format: abc. Returning 0.0.0 for SDK version."
   */
  @JvmField var nhESKHQzJjRMLH: String =
    "Unexpected SDK version format: %s. Returning 0.0.0 for SDK version."

  @JvmField var UvllHmFduRe: String = "executor"

  @JvmField var VpJVKZzRCvjuQo: String = "session_id2"

  @JvmField var WJurmmW: String = "failure_reason"

  @JvmField var efOeSU: String = "v"

  @JvmField var cah: String = "audio/raw"

  @JvmField var bjhgNIrSoDjYiWK: String = "pick_first"

  @JvmField var zgdP: String = "decode(...)"

  @JvmField var gsNmPKs: String = "_valueToSum"

  @JvmField var uae: String = "env"

  /**
   * Holds the same text as efOeSU but is a separate field, so assigning to one leaves the other
   * unchanged.
   */
  @JvmField var hayeGY: String = "v"

  @JvmField var hoso: String = "defaultValue"

  @JvmField var iLtHotPyS: String = "preview_premium_bg_start_millis"

  @JvmField var YeEVtWhxQTBjzm: String = "iabUtils"

  @JvmField var UpyQjRrTKJE: String = "Error instantiating FLAC extension"

  @JvmField var mGixtqiOr: String = "byte array"

  @JvmField var hxSIHnSmdxO: String = "SuggestionsAdapter"

  @JvmField var jMYbXYLIujnwBxc: String = "[hal] Hour alarm: "

  @JvmField var pthHBQT: String =
    "null cannot be cast to non-null type org.w3c.dom.NodeList"

  @JvmField var qvyVebiVPHpUJO: String = "action_animation"

  @JvmField var QNgEP: String = "adDiscardListener"

  @JvmField var sjBucwS: String = "percentX"

  @JvmField var QboWSrLVzoRpCI: String = "windDirection"

  @JvmField var taIaIdTqMDeUcI: String = "keys"

  @JvmField var tkFNdZsTqm: String = "sb"

  @JvmField var BgtS = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"

  @JvmField var KsirELEFHRWRo = "io.grpc.okhttp.OkHttpFrameLogger"

  @JvmField var vArvfQGKTGWP = "ZGV2aWNlLWlk"

  /**
   * As a regular expression this is an optional slash followed by any run of characters other than
   * line terminators, so both "/path" and "path" match in full.
   */
  @JvmField var gmepoRWWGeTW = "/?.*"
}
