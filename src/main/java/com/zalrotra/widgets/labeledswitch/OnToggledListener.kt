package com.zalrotra.widgets.labeledswitch

/** Hears a [LabelToggle] switched by the user; [isOn] is its new state. */
fun interface OnToggledListener {
    fun onSwitched(isOn: Boolean)
}
