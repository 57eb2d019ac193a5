package com.zalrotra.senseflipclockweather.preferences

import android.content.DialogInterface
import com.zalrotra.skinning.weatherbackgrounds.WeatherBackgroundSelectionActivity
import com.zalrotra.common.weather.forecast.WeatherBackgroundTheme

/**
 * The Ok of a save question. Kind 1: stores the colour picked in the appearance page's picker under
 * the preference key [value]. Kind 4: applies the background theme [value].
 */
class ColorSaveListener(private val kind: Int, private val target: Any, private val value: Any) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            1 -> {
                val fragment = target as PreferencesFragmentAppearance
                fragment.colorPickerDialog?.let { fragment.prefs.putInt(it.cpv.color, value as String) }
            }
            4 -> (target as WeatherBackgroundSelectionActivity).applyTheme(value as WeatherBackgroundTheme)
        }
    }
}
