package com.applovin.impl.sdk.SQ;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class RoiBBcW {

    public static String xVEjjLyS = "c";
}
