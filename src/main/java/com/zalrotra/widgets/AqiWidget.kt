/*
 * Draws a grey half ring along the view's bottom edge, then draws over it an arc whose length
 * grows with aqi and whose colour follows its index band.
 */
package com.zalrotra.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A half-ring gauge of an air-quality index (0..500), coloured by its band. */
class AqiWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var aqi = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8 * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is capped by half the width and by the full height, then shrunk by the stroke
        // width so the ring stays inside the view.
        val radius = minOf(width / 2f, height.toFloat()) - paint.strokeWidth
        if (radius <= 0f) return
        val oval = RectF(width / 2f - radius, height - radius, width / 2f + radius, height + radius)
        paint.color = Color.DKGRAY
        canvas.drawArc(oval, 180f, 180f, false, paint)
        paint.color = when {
            aqi <= 50 -> Color.rgb(0, 228, 0)
            aqi <= 100 -> Color.rgb(255, 255, 0)
            aqi <= 150 -> Color.rgb(255, 126, 0)
            aqi <= 200 -> Color.rgb(255, 0, 0)
            aqi <= 300 -> Color.rgb(143, 63, 151)
            else -> Color.rgb(126, 0, 35)
        }
        // The sweep is proportional to the clamped index: aqi 150 gives 180 × 150 / 500 = 54
        // degrees, and anything above 500 fills the half ring.
        canvas.drawArc(oval, 180f, 180f * aqi.coerceIn(0, 500) / 500f, false, paint)
    }
}
