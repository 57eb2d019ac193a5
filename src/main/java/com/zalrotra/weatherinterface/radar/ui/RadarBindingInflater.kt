/*
 * Each call inflates a new radar screen binding from the activity's layout inflater and returns it
 * as a plain ViewBinding.
 */
package com.zalrotra.weatherinterface.radar.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.zalrotra.senseflipclockweather.databinding.RadarActivityBinding

class RadarBindingInflater(private val activity: AppCompatActivity) : Function0<ViewBinding> { override fun invoke(): ViewBinding = RadarActivityBinding.inflate(activity.layoutInflater) }
