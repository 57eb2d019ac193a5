package com.applovin.mediation.adapter.FB;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class nxsW {

    public static String pLm = "pressure";

    public static String xnfLrVVsvxJK = "weatherTheme";
}
