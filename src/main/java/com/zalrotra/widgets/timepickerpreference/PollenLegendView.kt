/*
 * Legend entry with a colored circle and a level text, inflated from its own layout but styled
 * through the PollenInfoView attribute set. Here the preferenceText attribute goes to the level
 * text, and the icon tint both fills and outlines the circle.
 */
package com.zalrotra.widgets.timepickerpreference

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalrotra.weather.R
import com.zalrotra.widgets.CircleView

class PollenLegendView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0) {

    private val levelText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_pollen_legend_view, this, true)

        val levelIcon: CircleView = findViewById(R.id.pollen_level_icon)
        levelText = findViewById(R.id.pollen_level_text)

        // Defaults differ from PollenInfoView: the tint falls back to white, so an unset tint
        // draws a white circle.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.PollenInfoView)

        val preferenceText = attributes.getString(R.styleable.PollenInfoView_preferenceText) ?: ""
        val preferenceTextColor = attributes.getColor(
            R.styleable.PollenInfoView_preferenceTextColor,
            ContextCompat.getColor(context, android.R.color.black)
        )
        val preferenceIconTint = attributes.getColor(
            R.styleable.PollenInfoView_preferenceIconTint,
            ContextCompat.getColor(context, android.R.color.white)
        )

        levelIcon.strokeColor = preferenceIconTint

        levelText.text = preferenceText
        levelText.setTextColor(preferenceTextColor)

        levelIcon.fillColor = preferenceIconTint

        attributes.recycle()
    }


    /**
     * A null typeface is passed to the TextView as is; the circle's colors stay as set in init.
     */
    fun setTextAttributes(textColor: Int, typeface: Typeface?) {
        levelText.setTextColor(textColor)
        levelText.typeface = typeface
    }
}
