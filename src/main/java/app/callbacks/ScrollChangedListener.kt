package app.callbacks

import android.view.ViewTreeObserver
import com.zalrotra.graphs.FragmentWeatherGraphsDaily
import com.zalrotra.graphs.FragmentWeatherGraphsHourly

/**
 * Follows the scrolling of a graph page (kind 1 daily, 2 hourly): the host's action bar shows while
 * the page is at its top and hides once it is scrolled down.
 */
class ScrollChangedListener(private val fragment: Any, private val kind: Int) : ViewTreeObserver.OnScrollChangedListener {

    override fun onScrollChanged() {
        when (kind) {
            1 -> (fragment as FragmentWeatherGraphsDaily).let {
                val scrollY = it.scrollViewMain?.scrollY ?: return
                if (it.isAdded) it.hostActivity().setActionBarVisible(scrollY == 0)
            }
            2 -> (fragment as FragmentWeatherGraphsHourly).let {
                val scrollY = it.graphScrollView?.scrollY ?: return
                if (it.isAdded && (scrollY == 0) != it.actionBarShown) {
                    it.actionBarShown = scrollY == 0
                    it.hostActivity().setActionBarVisible(scrollY == 0)
                }
            }
        }
    }
}
