/*
 * Starts a ticker whose period comes from the current animation speed, and hands each tick to
 * TimerTickHandler.
 */
package com.zalrotra.weatherinterface.radar.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlin.time.Duration.Companion.milliseconds

class PlaybackTimer(private val activity: AnimatedRadarActivity) { suspend fun run(scope: CoroutineScope) {
    val animationSpeed = activity.viewModel.animationSpeedFlow.value.toInt()
    val delay = 100 - animationSpeed
    // Speed 100 gives delay 0 and a 500 ms tick; speed 50 gives 50 * 3000 / 100 = 1500 ms.
    activity.viewModel.getTickerFlow((if (delay == 0) 500 else (delay * 3000 / 100)).milliseconds).collectLatest(TimerTickHandler(activity, scope)::emit)
} }
