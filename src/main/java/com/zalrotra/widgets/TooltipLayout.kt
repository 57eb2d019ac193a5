package com.zalrotra.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A hint laid over a card until it is dismissed. */
class TooltipLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
