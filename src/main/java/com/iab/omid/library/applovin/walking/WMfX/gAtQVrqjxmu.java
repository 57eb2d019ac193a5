package com.iab.omid.library.applovin.walking.WMfX;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class gAtQVrqjxmu {

    public static String IylHFBodJSJJP = "%20";
    public static String opTNLcCWVlRYN = "yyMMdd";
}
