package com.zalrotra.utilities

import android.os.Build

object MiUiUtils {

    /** Whether the device runs Xiaomi's MIUI, whose background limits break network constraints. */
    @JvmStatic
    fun isMiui(): Boolean = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
}
