package com.yandex.div.core.downloader.QP;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class DvGa {

    public static String ClP = "YANDEX";

    public static String RJPFiOLMyRi = "unreadable validTime: ";

    public static String GkGISV = "1";
}
