package app.callbacks

import android.view.MotionEvent
import android.view.View
import com.zalrotra.graphs.FragmentWeatherGraphsDaily

/**
 * Touches on the daily graph page (kind 2): lifting the finger at the top of the page shows the
 * host's action bar, moving below the top hides it. The touch still reaches the view.
 */
class TouchListener(private val fragment: FragmentWeatherGraphsDaily, private val kind: Int) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (kind == 2 && fragment.isAdded && !fragment.requireActivity().isFinishing) {
            val scrollY = fragment.scrollViewMain?.scrollY ?: 0
            when (event.action) {
                MotionEvent.ACTION_UP -> if (scrollY == 0) fragment.hostActivity().setActionBarVisible(true)
                MotionEvent.ACTION_MOVE -> if (scrollY > 0) fragment.hostActivity().setActionBarVisible(false)
            }
        }
        return false
    }
}
