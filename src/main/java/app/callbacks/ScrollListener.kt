package app.callbacks

import com.zalrotra.weather.base.ScrollViewExtended
import com.zalrotra.weather.forecast.current.FragmentCurrentForecast

/** Scrolling the current-forecast page checks which of its lazily drawn cards came into view. */
class ScrollListener(private val fragment: FragmentCurrentForecast) : ScrollViewExtended.ScrollViewListener {

    override fun onScrollChanged(scrollView: ScrollViewExtended, x: Int, y: Int, oldX: Int, oldY: Int) {
        fragment.checkSunCardVisibility(y)
        fragment.checkMoonCardVisibility(y)
        fragment.checkRadarVisibility(y)
        fragment.checkNewsCardVisibility(y)
    }
}
