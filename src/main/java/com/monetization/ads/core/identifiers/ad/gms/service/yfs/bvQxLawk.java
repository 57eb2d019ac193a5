package com.monetization.ads.core.identifiers.ad.gms.service.yfs;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class bvQxLawk {

    public static String CKjxFnPTYu = "elevation";
}
