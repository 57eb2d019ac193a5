package com.zalrotra.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/**
 * The sun's or the moon's path over the horizon: a dashed half circle with the body's icon at a
 * position from 0 (rise) to 180 (set); below 0 it sits at the rise end, above 180 at the set end.
 */
class SunMoonOrbit @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var orbitColor = Color.WHITE
        set(value) {
            field = value
            orbitPaint.color = value
            invalidate()
        }
    val orbitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        pathEffect = DashPathEffect(floatArrayOf(8f, 8f), 0f)
        color = orbitColor
    }
    /** The moon's phase (0..1), shown for the moon. */
    var moonPhase = 0.0

    private var icon: Drawable? = null
    var position = 0
        private set

    fun setIcon(drawable: Drawable?) {
        icon = drawable
        invalidate()
    }

    fun setPosition(value: Int) {
        position = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val iconSize = height / 4
        val radius = minOf(width / 2f, height.toFloat()) - iconSize
        if (radius <= 0f) return
        val cx = width / 2f
        val cy = height.toFloat() - iconSize / 2f
        canvas.drawArc(RectF(cx - radius, cy - radius, cx + radius, cy + radius), 180f, 180f, false, orbitPaint)
        val angle = Math.toRadians(180.0 - position.coerceIn(0, 180))
        val x = cx + radius * cos(angle).toFloat()
        val y = cy - radius * sin(angle).toFloat()
        icon?.setBounds((x - iconSize / 2).toInt(), (y - iconSize / 2).toInt(), (x + iconSize / 2).toInt(), (y + iconSize / 2).toInt())
        icon?.draw(canvas)
    }
}
