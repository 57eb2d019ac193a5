package com.google.android.material.transition.platform.MbW;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class lrmseFSIPEF {

    public static String ROHWPArPieOKsD = "result_code";
}
