package com.zalrotra.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A filled circle with an outline. */
class CircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var strokeColor = Color.WHITE
        set(value) { field = value; invalidate() }
    var fillColor = Color.WHITE
        set(value) { field = value; invalidate() }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = minOf(width, height) / 2f
        paint.style = Paint.Style.FILL
        paint.color = fillColor
        canvas.drawCircle(width / 2f, height / 2f, radius * 0.8f, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = radius * 0.2f
        paint.color = strokeColor
        canvas.drawCircle(width / 2f, height / 2f, radius * 0.9f, paint)
    }
}
