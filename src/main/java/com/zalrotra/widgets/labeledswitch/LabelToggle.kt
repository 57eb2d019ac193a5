/*
 * Draws a dark rounded track with an amber knob over one half, and centres the off label at the
 * quarter mark and the on label at the three-quarter mark. setOn and onSizeChanged place the knob
 * through the public knobBounds and knobWidth fields. performClick flips isOn, starts a
 * ValueAnimator whose LabelToggleAnimator listener receives this view, and reports the new state
 * immediately. Before the first onSizeChanged, knobWidth and height are zero, so a setOn call made
 * then draws no knob until layout calls setOn again.
 */
package com.zalrotra.widgets.labeledswitch

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.callbacks.LabelToggleAnimator

/**
 * A two-state switch with a label on each side of its track (`android:textOff` left, `android:textOn`
 * right). A tap slides the knob to the other side and tells [onToggledListener].
 */
class LabelToggle(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val labelOff: String
    private val labelOn: String

    init {
        val values = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textOff, android.R.attr.textOn))
        // A missing attribute becomes an empty label, so drawText never receives null.
        labelOff = values.getString(0) ?: ""
        labelOn = values.getString(1) ?: ""
        values.recycle()
        // Making the view clickable lets taps reach performClick.
        isClickable = true
    }

    var isOn = false
        private set

    var onToggledListener: OnToggledListener? = null

    /** Where the knob is drawn; it covers the label of the state shown. */
    @JvmField
    val knobBounds = RectF()

    /** Half the track. */
    @JvmField
    var knobWidth = 0f

    /**
     * Text is 14 sp expressed in pixels, and it also drives the measured size.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * resources.displayMetrics.scaledDensity }

    fun setOn(on: Boolean) {
        isOn = on
        // The knob spans the full height and one half of the width. For example, at a width of 300
        // it covers 0..150 when off and 150..300 when on.
        knobBounds.set(knobLeft(), 0f, knobLeft() + knobWidth, height.toFloat())
        invalidate()
    }

    private fun knobLeft() = if (isOn) knobWidth else 0f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        knobWidth = w / 2f
        setOn(isOn)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The base size is 2.5 text heights. For example, a text size of 28 px gives 70, so the
        // view asks for 210×70, subject to the parent's specs.
        val wanted = (paint.textSize * 2.5f).toInt()
        setMeasuredDimension(resolveSize(wanted * 3, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec))
    }

    override fun performClick(): Boolean {
        super.performClick()
        // The slide starts from the knob's current left edge, read before isOn flips changes
        // knobLeft.
        val from = knobBounds.left
        isOn = !isOn
        ValueAnimator.ofFloat(from, knobLeft()).apply {
            addUpdateListener(LabelToggleAnimator(this@LabelToggle, 0))
            start()
        }
        // The listener hears the new state at once, before the slide animation ends.
        onToggledListener?.onSwitched(isOn)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = Color.DKGRAY
        // A corner radius of half the height makes the track's ends semicircular.
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), height / 2f, height / 2f, paint)
        paint.color = Color.rgb(255, 193, 7)
        canvas.drawRoundRect(knobBounds, height / 2f, height / 2f, paint)
        // Centres the text vertically, since ascent is negative. For example, with ascent −26 and
        // descent 7, the baseline is h/2 + 9.5.
        val baseline = height / 2f - (paint.descent() + paint.ascent()) / 2
        paint.textAlign = Paint.Align.CENTER
        // Whichever label lies under the amber knob is drawn black, and the other is drawn white
        // on the grey track.
        paint.color = if (isOn) Color.WHITE else Color.BLACK
        canvas.drawText(labelOff, width / 4f, baseline, paint)
        paint.color = if (isOn) Color.BLACK else Color.WHITE
        canvas.drawText(labelOn, width * 3 / 4f, baseline, paint)
    }
}
