/*
 * Compound view that inflates a pollen row layout holding a label, a level icon and a level text,
 * then styles them from XML attributes. The label text, text color and icon tint are read once in
 * init. After that, the setters change the icon, tint, level text, typeface and colors directly,
 * and each setter calls invalidate().
 */
package com.zalrotra.widgets.timepickerpreference

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalrotra.weather.R

class PollenInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0) {

    private val levelIcon: ImageView
    /**
     * Public, unlike the other two child views, so callers can change the label text directly.
     */
    val text: TextView
    private val levelText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_pollen_view, this, true)

        levelIcon = findViewById(R.id.pollen_level_icon)
        text = findViewById(R.id.pollen_text)
        levelText = findViewById(R.id.pollen_level_text)

        // Missing attributes fall back to an empty label, black text and a dark gray tint; the
        // same text color goes to both text views.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.PollenInfoView)

        val preferenceText = attributes.getString(R.styleable.PollenInfoView_preferenceText) ?: ""
        val preferenceTextColor = attributes.getColor(
            R.styleable.PollenInfoView_preferenceTextColor,
            ContextCompat.getColor(context, android.R.color.black)
        )
        val preferenceIconTint = attributes.getColor(
            R.styleable.PollenInfoView_preferenceIconTint,
            ContextCompat.getColor(context, android.R.color.darker_gray)
        )

        text.text = preferenceText
        text.setTextColor(preferenceTextColor)

        levelText.setTextColor(preferenceTextColor)

        levelIcon.setColorFilter(preferenceIconTint)

        // Must come after every attribute read, because the TypedArray cannot be used once it is
        // recycled.
        attributes.recycle()
    }

    fun setIconResource(iconRes: Int) {
        levelIcon.setImageResource(iconRes)
        invalidate()
    }

    fun setIconTint(tint: Int) {
        levelIcon.setColorFilter(tint)
        invalidate()
    }

    fun setLevelText(levelText: String) {
        this.levelText.text = levelText
        invalidate()
    }

    fun setTypeface(tf: Typeface) {
        text.typeface = tf
        levelText.typeface = tf
        invalidate()
    }

    fun setTextColors(textColor: Int) {
        text.setTextColor(textColor)
        levelText.setTextColor(textColor)
        invalidate()
    }
}
