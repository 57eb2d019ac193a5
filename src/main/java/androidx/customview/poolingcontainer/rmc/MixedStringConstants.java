package androidx.customview.poolingcontainer.rmc;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class MixedStringConstants {

    public static String hourAlarmLogPrefix = "[hal] ";
}
