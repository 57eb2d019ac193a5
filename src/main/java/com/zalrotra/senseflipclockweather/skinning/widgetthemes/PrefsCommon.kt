package com.zalrotra.senseflipclockweather.skinning.widgetthemes

/** The skin last picked while the app runs: the package it comes from, its place in the list, its layout and sizing. */
object PrefsCommon {
    @JvmField var contentProviderClockWidgetSkin: String? = null
    @JvmField var clockWidgetSkin: Int = 0
    @JvmField var clockWidgetLayout: String = ""
    @JvmField var clockWidgetAutoSize: Int = 0
}
