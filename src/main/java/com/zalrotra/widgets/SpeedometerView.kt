package com.zalrotra.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/** A half-circle gauge with a needle at [speed] out of [maxSpeed]. */
class SpeedometerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var maxSpeed = 120
    var speed = 0f

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6 * resources.displayMetrics.density
        color = Color.LTGRAY
    }
    private val needlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.RED
    }

    fun refresh() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = minOf(width / 2f, height.toFloat()) - arcPaint.strokeWidth
        if (radius <= 0f) return
        val cx = width / 2f
        val cy = height.toFloat() - arcPaint.strokeWidth
        canvas.drawArc(RectF(cx - radius, cy - radius, cx + radius, cy + radius), 180f, 180f, false, arcPaint)
        val angle = Math.PI * (1 - (speed / maxSpeed).coerceIn(0f, 1f))
        canvas.drawLine(cx, cy, cx + (radius * cos(angle)).toFloat(), cy - (radius * sin(angle)).toFloat(), needlePaint)
    }
}
