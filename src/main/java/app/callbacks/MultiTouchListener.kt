/*
 * Routes touch events by an integer type, casting first and second to whatever that type expects.
 * Type 0 hides the host action bar once the hourly graph scroll view moves below its top and shows
 * it again when a touch ends at the top. Types 1 and 2 start a drag of a list item when a finger
 * goes down on it. Any other type forwards each event to an optional function and an optional
 * gesture detector.
 */
package app.callbacks

import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import com.zalrotra.graphs.FragmentWeatherGraphsHourly
import com.zalrotra.skinning.weatherlayout.WeatherLayoutRecyclerListAdapter
import com.zalrotra.weatherinterface.managelocations.LocationsRecyclerListAdapter

class MultiTouchListener(
    private val type: Int,
    private val first: Any?,
    private val second: Any?
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (type) {
            0 -> {
                val graphFragment = second as FragmentWeatherGraphsHourly
                // A finishing activity gets no action bar changes.
                if (!graphFragment.requireActivity().isFinishing) {
                    val action = event.action
                    if (action == MotionEvent.ACTION_UP) {
                        // scrolled to the top, show Action Bar
                        if (graphFragment.graphScrollView!!.scrollY == 0 && !graphFragment.actionBarShown) {
                            // The actionBarShown flag makes setActionBarVisible run once per
                            // change of state instead of on every qualifying event.
                            graphFragment.actionBarShown = true
                            graphFragment.hostActivity().setActionBarVisible(true)
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // Any MOVE with scrollY above 0 hides the bar, but only while it is shown.
                        if (graphFragment.graphScrollView!!.scrollY > 0 && graphFragment.actionBarShown
                        ) {
                            graphFragment.actionBarShown = false
                            graphFragment.hostActivity().setActionBarVisible(false)
                        }
                    }
                }
                // Returning false leaves the event to the scroll view, so it still scrolls.
                return false
            }

            1 -> {
                // The as? casts mean a null or mismatched adapter or holder does nothing instead
                // of throwing.
                with(first as? WeatherLayoutRecyclerListAdapter) {
                    this?.let { adapter ->
                        val holder = second as? WeatherLayoutRecyclerListAdapter.ItemViewHolder
                        // actionMasked drops the pointer index, so only a plain down starts the
                        // drag, and later moves are left to the drag helper.
                        when (event.actionMasked) {
                            MotionEvent.ACTION_DOWN -> holder?.let {
                                adapter.dragStartListener.onStartDrag(it)
                            }
                        }
                    }
                }
                return false
            }

            2 -> {
                with(first as? LocationsRecyclerListAdapter) {
                    this?.let { adapter ->
                        val holder = second as? LocationsRecyclerListAdapter.ItemViewHolder
                        when (event.actionMasked) {
                            MotionEvent.ACTION_DOWN -> holder?.let {
                                adapter.dragStartListener.onStartDrag(it)
                            }
                        }
                    }
                }
                return false
            }
            else -> {
                // The function, if present, sees every event; its result has no effect on the
                // return value.
                @Suppress("UNCHECKED_CAST")
                (first as? Function2<View, MotionEvent, Unit>)?.invoke(v, event)
                // Without a detector, or when it declines the event, this returns false.
                return (second as? GestureDetectorCompat)?.onTouchEvent(event) == true
            }
        }
    }
}
