package com.iab.omid.library.vungle.publisher.messages;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class ZVDuC {

    public static String lNixBpXans = "";
}
