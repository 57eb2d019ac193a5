package androidx.vectordrawable.animated.PSW;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class EJajWzVg {

    public static String LFp = "...";
}
