package androidx.navigation.common.strings;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class wCrkkdncPWGh {

    public static String WZdcyeaONpjdka = ", direction=";
    public static String FdyWS = "";
    public static String ITBjpRIqVS = "forecastHourly";

    public static String nczyWErUiU = "wbg";
}
