package com.iab.omid.library.bigosg.adsession.video.keys;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class ConfigStrings {

    public static String lastLocationRefreshPeriodKey = "loc_last_refresh_period";
}
