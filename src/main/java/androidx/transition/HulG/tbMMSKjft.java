package androidx.transition.HulG;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class tbMMSKjft {

    public static String DUGrcrVLFOPmIS = "[wfa] show action interstitial";
}
