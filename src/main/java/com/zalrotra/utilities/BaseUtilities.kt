package com.zalrotra.utilities

import android.graphics.Color

object BaseUtilities {

    /** A colour written as hex digits, with or without the leading '#'. */
    @JvmStatic
    fun parseColor(value: String): Int = Color.parseColor(if (value.startsWith("#")) value else "#$value")
}
