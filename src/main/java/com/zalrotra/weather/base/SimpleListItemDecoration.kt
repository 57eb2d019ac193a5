/*
 * Reserves a strip below each row and paints it as a divider; the offset and the drawing share one
 * height, so each line fills exactly the space left for it.
 */
package com.zalrotra.weather.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A one-pixel line of [color] under every row of a list. */
class SimpleListItemDecoration(context: Context, color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }
    /**
     * Screen density cut to whole pixels, at least 1: density 2.75 gives 2, density 0.75 gives 1.
     */
    private val height = Math.max(1, context.resources.displayMetrics.density.toInt())

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, height)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Spans the list's width inside its horizontal padding, starting at the child's bottom
            // edge.
            c.drawRect(
                parent.paddingLeft.toFloat(), child.bottom.toFloat(),
                (parent.width - parent.paddingRight).toFloat(), (child.bottom + height).toFloat(), paint
            )
        }
    }
}
