package com.zalrotra.airquality.domain.strings;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class cMAMILZl {

    public static String EhnqnQhOtx = "app_open_force_load";
}
