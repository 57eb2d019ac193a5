package dagger.internal.CRGC;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class pzkD {

    public static String ZqLGfdcKcShiv = "weatherTheme";
}
