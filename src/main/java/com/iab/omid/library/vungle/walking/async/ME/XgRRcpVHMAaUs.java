package com.iab.omid.library.vungle.walking.async.ME;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class XgRRcpVHMAaUs {

    public static String UBJbfEZuTV = "value";
    public static String UOCPlkY = "";
}
