package app.callbacks

import com.zalrotra.weather.forecast.current.ScrollingLayout

/** Kind 0: draws the radar card of the page once it is in view. */
class LayoutRunnable(private val layout: ScrollingLayout, private val kind: Int) : Runnable {

    override fun run() {
        if (kind == 0) layout.radarCard?.render2()
    }
}
