package dagger.hilt.android.internal.earlyentrypoint.keys;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class PrefKeys {

    public static String refreshPeriodKey = "refreshPeriod";
}
