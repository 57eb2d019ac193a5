/*
 * Reacts to the frame seek bar. On each progress change, the chosen frame takes the view model's
 * opacity and every other frame is set to 0. When a drag starts, the activity's playback job is
 * cancelled. When the drag ends, a new PlaybackTimer job is started, but only while the pause
 * button is visible.
 */
package com.zalrotra.weatherinterface.radar.ui

import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.lifecycleScope
import com.zalrotra.domain.base.cancelIfActive
import com.zalrotra.domain.base.launchJob
import kotlinx.coroutines.Dispatchers
import timber.log.Timber

class FrameSeekBarListener(
    private val activity: AnimatedRadarActivity
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, frameNo: Int, fromUser: Boolean) {
        Timber.d("RADAR_MAP onProgressChanged frameNo: $frameNo")

        val viewModel = activity.viewModel
        viewModel.frameIndex.value = frameNo

        viewModel.frames.value.getOrNull(frameNo)?.setOpacity(viewModel.opacity.value.toFloat())

        // The current frame takes the chosen opacity, all other frames are hidden with opacity 0
        viewModel.frames.value.forEachIndexed { i, overlay ->
             if (i != frameNo) {
                 overlay.setOpacity(0.0f)
             } else {
                  overlay.setOpacity(viewModel.opacity.value.toFloat())
             }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Cancelling here stops timer ticks from moving the bar while the user drags it.
        activity.job?.cancelIfActive()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (activity.binding.controlPanel.btnPause.visibility == View.VISIBLE) {
            // The old job is cancelled before the new one starts, so two timers never drive the
            // bar at once.
            activity.job?.cancelIfActive()
            activity.job = activity.lifecycleScope.launchJob(Dispatchers.Main) {
                PlaybackTimer(activity).run(this)
            }
        }
    }
}
