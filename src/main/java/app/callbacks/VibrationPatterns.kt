package app.callbacks

import android.os.VibrationEffect

object VibrationPatterns {

    /** One 500 ms buzz, the length used before API 26. */
    @JvmStatic
    fun createDefaultEffect(): VibrationEffect = VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)
}
