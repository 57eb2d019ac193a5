package dagger.hilt.android.internal.earlyentrypoint.khR;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class NlKyTE {

    public static String mhnJVAHuawijDSp = "GMT";
}
