/*
 * Stacks four seek bars, each ranging 0–255, for alpha, red, green and blue, and packs their
 * positions into one ARGB int that is read through color. The view listens to its own bars. Every
 * progress change, whether from the user or from setColor, recombines the four values and passes
 * the result to onColorChanged.
 */
package com.zalrotra.widgets.colorpicker

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.SeekBar

/**
 * Picks a colour with one slider per channel (alpha, red, green, blue); [onColorChanged] hears
 * every change.
 */
class ColorPickerView(context: Context) : LinearLayout(context), SeekBar.OnSeekBarChangeListener {

    private val sliders = List(4) { SeekBar(context).apply { max = 255 } }
    var onColorChanged: ((Int) -> Unit)? = null

    init {
        orientation = VERTICAL
        sliders.forEach {
            addView(it)
            it.setOnSeekBarChangeListener(this)
        }
        // Alpha starts at 255, so a fresh picker yields an opaque colour rather than a fully
        // transparent one. No callback is set yet, so nothing is told.
        sliders[0].progress = 255
    }

    val color: Int
        get() = Color.argb(sliders[0].progress, sliders[1].progress, sliders[2].progress, sliders[3].progress)

    /**
     * The bars are set one at a time, so a listener may be called up to four times and see partly
     * updated colours in between.
     */
    fun setColor(color: Int) {
        sliders[0].progress = Color.alpha(color)
        sliders[1].progress = Color.red(color)
        sliders[2].progress = Color.green(color)
        sliders[3].progress = Color.blue(color)
    }

    /** Colours picked from now on are opaque. */
    fun removeAlphaSlider() {
        // Alpha is pinned at 255 before the bar is removed. The detached bar still feeds color, so
        // every later colour stays opaque.
        sliders[0].progress = 255
        removeView(sliders[0])
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        onColorChanged?.invoke(color)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
