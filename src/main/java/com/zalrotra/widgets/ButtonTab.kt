package com.zalrotra.widgets

import android.graphics.drawable.Drawable

/** One tab of a [ButtonTabGroup]: the value it stands for, an optional icon and its title. */
class ButtonTab(val value: Any?, val icon: Drawable?, val title: String)
