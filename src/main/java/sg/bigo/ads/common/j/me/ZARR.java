package sg.bigo.ads.common.j.me;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class ZARR {

    public static String WiEEkKknDGWVmeW = "BACKGROUND_CLICKED";

    public static String QJEJolNc = ", optionPreselectValue=";
}
