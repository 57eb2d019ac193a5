package com.zalrotra.utilities

import android.content.Context
import android.graphics.Typeface

/** The app's fonts (assets), each loaded once. */
object FontCache {

    private val fonts = HashMap<String, Typeface>()

    /** The same as [getTypeface]. */
    @JvmStatic fun getFont(context: Context?, name: String) = getTypeface(context, name)

    @JvmStatic
    fun getTypeface(context: Context?, name: String): Typeface = synchronized(fonts) {
        fonts.getOrPut(name) { Typeface.createFromAsset(context!!.applicationContext.assets, name) }
    }
}
