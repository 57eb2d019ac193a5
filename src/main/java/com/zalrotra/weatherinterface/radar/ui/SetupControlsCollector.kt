package com.zalrotra.weatherinterface.radar.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Sends each display-time value from the view model to DisplayTextCollector, which writes it into
 * the time label.
 */
class SetupControlsCollector(private val activity: AnimatedRadarActivity) { suspend fun run(scope: CoroutineScope) { activity.viewModel.displayTime.collectLatest(DisplayTextCollector(activity)::emit) } }
