/*
 * Writes each string it collects into the control panel's time text, replacing the previous text.
 */
package com.zalrotra.weatherinterface.radar.ui

import kotlinx.coroutines.flow.FlowCollector

class DisplayTextCollector(private val activity: AnimatedRadarActivity) : FlowCollector<String> { override suspend fun emit(value: String) { activity.binding.controlPanel.txtTime.text = value } }
