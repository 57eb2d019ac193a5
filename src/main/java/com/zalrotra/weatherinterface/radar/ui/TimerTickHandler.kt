/*
 * On each tick, moves the seek bar to the frame after the view model's current frame, wrapping to
 * frame 0 after frame 7.
 */
package com.zalrotra.weatherinterface.radar.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector

class TimerTickHandler(private val activity: AnimatedRadarActivity, private val scope: CoroutineScope) : FlowCollector<Unit> { override suspend fun emit(value: Unit) {
    var frame = activity.viewModel.frameIndexFlow.value + 1
    if (frame >= 8) frame = 0
    // Stops here if the playback scope was cancelled, so the seek bar is left unchanged.
    scope.ensureActive()
    activity.binding.controlPanel.seekBar.setProgress(frame)
} }
