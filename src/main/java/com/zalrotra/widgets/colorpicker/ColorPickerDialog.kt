/*
 * Builds an alert dialog whose content is a row of two equal swatches above a ColorPickerView. The
 * picker's change callback repaints the right-hand swatch. The left-hand swatch gets a colour only
 * when setOldCenterColor is called.
 */
package com.zalrotra.widgets.colorpicker

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.LinearLayout

/**
 * A dialog with a [ColorPickerView]: the swatch [lblColor] shows the colour being picked beside
 * the old one.
 */
class ColorPickerDialog(context: Context?, initialColor: Int) : AlertDialog(context!!) {

    val cpv = ColorPickerView(context!!)
    val lblColor = View(context)
    private val oldColor = View(context)

    init {
        // Converts 40 dp to pixels. For example, a density of 2.0 gives 80 px.
        val swatchHeight = (40 * context!!.resources.displayMetrics.density).toInt()
        val swatches = LinearLayout(context).apply {
            // A width of 0 with weight 1 splits the row evenly, with the old colour on the left
            // and the new colour on the right.
            addView(oldColor, LinearLayout.LayoutParams(0, swatchHeight, 1f))
            addView(lblColor, LinearLayout.LayoutParams(0, swatchHeight, 1f))
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(swatches)
            addView(cpv)
        }
        // The callback is attached before setColor so that the slider moves made by setColor can
        // repaint the new-colour swatch.
        cpv.onColorChanged = { lblColor.setBackgroundColor(it) }
        cpv.setColor(initialColor)
        setView(content)
    }

    fun setOldCenterColor(color: Int) {
        oldColor.setBackgroundColor(color)
    }
}
