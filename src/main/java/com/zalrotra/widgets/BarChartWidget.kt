package com.zalrotra.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import kotlin.math.roundToInt

/**
 * A bar chart of one value per column (hourly or daily), with a label under each column (bold when
 * highlighted), the value over each bar, and optional icons above and below the bars.
 */
class BarChartWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** One colour per bar; bars past the end of the list use the last colour. */
    val barColors: MutableList<Int> = ArrayList()
    val topIcons: MutableList<Drawable?> = ArrayList()
    val bottomIcons: MutableList<Drawable?> = ArrayList()

    private var labels: Array<String> = emptyArray()
    private var highlights: Array<Boolean> = emptyArray()
    private var heights: Array<Float> = emptyArray()
    private var texts: Array<String> = emptyArray()
    private var unitLabel = ""
    private var spacing = 20f
    private var maxValue: Float? = null

    /** The colour behind the bars. */
    var chartColor = Color.TRANSPARENT

    /** Decimals of the values written over the bars. */
    var roundPlaces = 1

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }

    fun setLabels(labels: Array<String>, highlights: Array<Boolean>) {
        this.labels = labels
        this.highlights = highlights
        invalidate()
    }

    /** Bar heights, each bar showing its own value. */
    fun setData(values: Array<Float>) {
        setValues(values, emptyArray(), values)
    }

    /** Bar heights and the values written over them. */
    fun setValues(heights: Array<Float>, topValues: Array<Float>, values: Array<Float>) {
        this.heights = heights
        texts = values.map { if (it == it.roundToInt().toFloat()) it.roundToInt().toString() else "%.${roundPlaces}f".format(it) }.toTypedArray()
        invalidate()
    }

    /** The value at the top of the scale; by default the largest bar. */
    fun setMaxValue(max: Float) {
        maxValue = max
        invalidate()
    }

    /** The colour behind the bars, then the colours of the bars. */
    fun setColors(background: Int, vararg bars: Int) {
        chartColor = background
        barColors.clear()
        barColors.addAll(bars.toList())
        invalidate()
    }

    /** The colour of the values and labels. */
    fun setTextColor(color: Int) {
        textPaint.color = color
        invalidate()
    }

    /** One icon under each bar. */
    fun setIcons(icons: List<Drawable?>) {
        bottomIcons.clear()
        bottomIcons.addAll(icons)
        invalidate()
    }

    fun setUnitLabel(label: String) {
        unitLabel = label
        invalidate()
    }

    /** The gap between bars, as a share of the column width in percent. */
    fun setSpacing(spacing: Float) {
        this.spacing = spacing
        invalidate()
    }

    val barCount: Int get() = heights.size

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = heights.size
        canvas.drawColor(chartColor)
        if (count == 0) return
        val columnWidth = width.toFloat() / count
        val iconSize = (columnWidth * 0.5f).toInt()
        val labelHeight = textPaint.textSize * 1.6f
        val top = textPaint.textSize * 1.6f + if (topIcons.isNotEmpty()) iconSize else 0
        val bottom = height - labelHeight - if (bottomIcons.isNotEmpty()) iconSize else 0
        val max = maxValue?.takeIf { it > 0f } ?: heights.maxOrNull()?.takeIf { it > 0f } ?: 1f
        for (i in 0 until count) {
            val left = i * columnWidth
            val center = left + columnWidth / 2
            val barTop = bottom - (bottom - top) * (heights[i].coerceAtLeast(0f) / max)
            paint.color = barColors.getOrNull(i) ?: barColors.lastOrNull() ?: Color.LTGRAY
            val gap = columnWidth * spacing.coerceIn(0f, 45f) / 100f
            canvas.drawRect(left + gap, barTop, left + columnWidth - gap, bottom, paint)
            texts.getOrNull(i)?.let { canvas.drawText(it + unitLabel, center, barTop - textPaint.textSize * 0.4f, textPaint) }
            topIcons.getOrNull(i)?.let {
                it.setBounds((center - iconSize / 2).toInt(), 0, (center + iconSize / 2).toInt(), iconSize)
                it.draw(canvas)
            }
            bottomIcons.getOrNull(i)?.let {
                it.setBounds((center - iconSize / 2).toInt(), bottom.toInt(), (center + iconSize / 2).toInt(), bottom.toInt() + iconSize)
                it.draw(canvas)
            }
            labels.getOrNull(i)?.let {
                textPaint.isFakeBoldText = highlights.getOrNull(i) == true
                canvas.drawText(it, center, height - textPaint.textSize * 0.4f, textPaint)
                textPaint.isFakeBoldText = false
            }
        }
    }

    companion object {
        /** Redraws the chart with the given unit after its values changed. */
        @JvmStatic
        fun redraw(chart: BarChartWidget, unitLabel: String) {
            chart.setUnitLabel(unitLabel)
        }
    }
}
