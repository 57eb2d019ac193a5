package com.zalrotra.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A row of tabs, one selected at a time; selecting one calls [onTabSelected] with its index. */
class ButtonTabGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var tabs: List<ButtonTab> = emptyList()
        set(value) { field = value; build() }
    var tabCount = 0
    var onTabSelected: ((Int, ButtonTab) -> Unit)? = null
    var selectedIndex = 0
        private set

    private fun build() {
        removeAllViews()
        tabs.forEachIndexed { index, tab ->
            addView(TextView(context).apply {
                text = tab.title
                gravity = Gravity.CENTER
                setOnClickListener { selectTab(index) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        mark()
    }

    /** Selects the tab at [index]; null marks the first tab without calling [onTabSelected]. */
    fun selectTab(index: Int?) {
        selectedIndex = index ?: 0
        mark()
        if (index != null) tabs.getOrNull(index)?.let { onTabSelected?.invoke(index, it) }
    }

    private fun mark() {
        for (i in 0 until childCount) getChildAt(i).isSelected = i == selectedIndex
    }
}
