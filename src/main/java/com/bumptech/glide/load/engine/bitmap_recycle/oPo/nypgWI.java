package com.bumptech.glide.load.engine.bitmap_recycle.oPo;

/**
 * Holds text constants as public static fields that are not final, so any code can reassign them
 * at runtime.
 */
public class nypgWI {

    public static String QXxcvY = "1010";
}
