package com.zalrotra.utilities

import android.os.Build

object MiUiUtils {

    /** The same as [isMiui]. */
    @JvmStatic fun isMiUi() = isMiui()

    /** Whether the device runs Xiaomi's MIUI, whose background limits break network constraints. */
    @JvmStatic
    fun isMiui(): Boolean = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
}
