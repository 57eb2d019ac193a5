package com.zalrotra.senseflipclockweather.widget

/** What the widgets share while the app runs: the location they show and whether a refresh was asked by hand. */
class WidgetHelper private constructor() {

    /** The saved location the widgets show; a tap on the location moves it on. */
    var locationIndex = 0

    var isManualUpdate = false
        private set

    fun setManualUpdate(manual: Boolean) {
        isManualUpdate = manual
    }

    companion object {
        private val helper = WidgetHelper()

        @JvmStatic
        fun instance(): WidgetHelper = helper
    }
}
