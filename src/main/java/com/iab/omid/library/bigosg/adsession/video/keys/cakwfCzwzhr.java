package com.iab.omid.library.bigosg.adsession.video.keys;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class cakwfCzwzhr {

    public static String IyhAVrwpEvfIL = "display24HourTime";
}
