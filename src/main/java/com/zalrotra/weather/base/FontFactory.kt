package com.zalrotra.weather.base

import android.content.Context
import android.graphics.Typeface
import com.zalrotra.utilities.FontCache

/** The two fonts of the forecast pages: titles in the primary one, values and labels in the secondary one. */
object FontFactory {

    @JvmStatic
    fun primaryFont(context: Context): Typeface = FontCache.getTypeface(context, "roboto-medium.ttf")

    @JvmStatic
    fun secondaryFont(context: Context): Typeface = FontCache.getTypeface(context, "roboto-regular.ttf")
}
