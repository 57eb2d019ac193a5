/*
 * Passes each scroll position change of a ScrollView, with its new and old offsets, to one
 * optional listener.
 */
package com.zalrotra.weather.base

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/** A scroll view that reports each scroll to [scrollViewListener]. */
class ScrollViewExtended @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    fun interface ScrollViewListener {
        fun onScrollChanged(scrollView: ScrollViewExtended, x: Int, y: Int, oldX: Int, oldY: Int)
    }

    var scrollViewListener: ScrollViewListener? = null

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        // Runs after the platform's own handling; with no listener set, the view scrolls like a
        // plain ScrollView.
        scrollViewListener?.onScrollChanged(this, x, y, oldX, oldY)
    }
}
