/*
 * Holds a table of string values as fields of a companion object. Marking them @JvmField lets Java
 * code read each one as a static field of RPyzWDLDIE, with no getter in between. Every entry is a
 * var, so any caller can reassign one at runtime and every later reader sees the new value, which
 * makes the table shared global state. No methods are declared, so the values matter only where
 * other code reads them.
 */
package com.google.android.exoplayer2.metadata.PCOu

/**
 * The class is declared open, but the values live in the companion object, so a subclass shares
 * these same fields rather than getting its own copies.
 */
open class RPyzWDLDIE {
    companion object {
        @JvmField var GLXIpxI = "workerClassName"
        @JvmField var GTWqzeokAAbCw = "zzm"
        @JvmField var IIiDuGofRejTnvA = "keepAlive"
        /**
         * The trailing space is part of the value, so joining "a" and "b" with it yields "a; b".
         */
        @JvmField var IZWIaamjvU = "; "
        @JvmField var IfzhmLfZ = "path"
        @JvmField var IrJuKyTiOLWZrc = "<this>"
        @JvmField var IvzClPV = "env"
        @JvmField var JkEkIwpWXXVN = "API Key must not be null."
        @JvmField var MhqP = "cSerializer"
        @JvmField var MiXjAQgprEwd = "zzc"
        /**
         * The leading space and the trailing escaped double quote are both part of the stored
         * text.
         */
        @JvmField var NnVFSDm = " to fill label \""
        @JvmField var OaJtyeDNujUveV = "android.permission.WRITE_EXTERNAL_STORAGE"
        @JvmField var PeSSWq = "keySerializer"
        @JvmField var PtUbTUk = "view"
        @JvmField var RFvcaMmreJMUc = "GmsClientEvents"
        @JvmField var SFKXNcoAFjSpc = "com.google.android.c2dm.intent.REGISTER"
        @JvmField var SOmgUSA = "video download process is not enough. download size: "
        @JvmField var SbElfxT = "transition_strategy"
        @JvmField var WAAXVV = "zzx"
        @JvmField var XNjo = "Cannot get conditional user properties from main thread"
        @JvmField var XnI = "sdkEnvironmentModule"
        @JvmField var YkDKeYPiDpybnCN = "SSL_DH_anon_EXPORT_WITH_RC4_40_MD5"
        /**
         * The backslash escapes Kotlin string templating, so the stored text begins with a literal
         * dollar sign instead of interpolating a variable.
         */
        @JvmField var ZKp = "\$requestConfig"
        @JvmField var ZWdQNH = "default"
        @JvmField var bfGHiICwrvrn = "B"
        @JvmField var cWXBwfcnm = "Hiding native ads overlay."
        @JvmField var cdkFLsdTC = "..."
        @JvmField var clMR = "connectionPool"
        @JvmField var cpWoeBaKFCLiG = "' in numeric literal"
        @JvmField var eHsNxByv = "com.google.android.gms.ads.internal.appopen.client.IAppOpenFullScreenContentCallback"
        @JvmField var fTgu = " (INVALID, "
        @JvmField var grcpdYBfeqJD = "resolution"
        @JvmField var hHglQ = "key"
        @JvmField var heofBk = "pokeInt"
        @JvmField var lMF = "com.google.android.play.core.lmd.protocol.ILmdOverlayService"
        @JvmField var mLrQlyyoAw = " hostAddress="
        @JvmField var nGhJ = "originURL protocol is empty."
        @JvmField var nijzoJPoTc = "null cannot be cast to non-null type kotlin.Double"
        @JvmField var nxAqWod = "appmetrica_huawei_oaid"
        /**
         * Same escaping as above: the value starts with a literal dollar sign.
         */
        @JvmField var oMxXTiotvEegcKI = "\$videoAd"
        @JvmField var oXIUEFZkffPl = "unsupported field type."
        @JvmField var oayVPB = "request"
        @JvmField var qGosWPRdNbspxru = "android.support.v13.view.inputmethod.InputConnectionCompat.CONTENT_RESULT_RECEIVER"
        @JvmField var sHVIsFThAeXVsa = "delete"
        @JvmField var wTc = "START"
        /**
         * Holds one newline character, not a backslash followed by n.
         */
        @JvmField var wUhTPgVit = "\n"
        @JvmField var wxwGqCqFrUcjkyV = "Fail to execute getDefaultDisplayAdsRequestCustomParams method"
        @JvmField var yeHeLXwDyrqcL = "Arizona"
        @JvmField var yiVlXItgBaLKWc = "X-Vungle-Placement-Ref-Id"
        @JvmField var zCkPvJRFJozim = "volley"
        @JvmField var zYfieXzZBLtgNqx = "PAUSED"
    }
}
