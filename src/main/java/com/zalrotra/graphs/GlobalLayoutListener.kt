/*
 * Waits for the first layout of the fragment's graph scroll view. It then unregisters itself and
 * attaches a ScrollChangedListener and a MultiTouchListener, both bound to the fragment.
 */
package com.zalrotra.graphs

import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import app.callbacks.MultiTouchListener
import app.callbacks.ScrollChangedListener

class GlobalLayoutListener(
    private val hourlyFragment: FragmentWeatherGraphsHourly,
    private val activity: FragmentActivity
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // If onDestroyView has already cleared graphScrollView, nothing is attached and the
        // listener stays registered.
        hourlyFragment.graphScrollView?.let { currentScrollView ->
            // we need to bind the touch only once
            currentScrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            currentScrollView.viewTreeObserver.addOnScrollChangedListener(
                ScrollChangedListener(
                    hourlyFragment,
                    2
                )
            )
            hourlyFragment.graphScrollView?.setOnTouchListener(
                MultiTouchListener(
                    0,
                    activity,
                    hourlyFragment
                )
            )
        }
    }
}
