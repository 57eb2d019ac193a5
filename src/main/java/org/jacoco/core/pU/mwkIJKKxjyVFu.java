package org.jacoco.core.pU;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class mwkIJKKxjyVFu {

    public static String XLPyncxe = "hpa";

    public static String vJzdKHdmwSq = "hours";
}
