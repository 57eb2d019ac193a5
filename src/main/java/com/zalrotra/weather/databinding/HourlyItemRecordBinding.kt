/*
 * Wraps an inflated hourly column and keeps its time label and its icon, both looked up once at
 * construction.
 */
package com.zalrotra.weather.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalrotra.weather.R

/** The views of one column of the hourly graph list (layout hourly_item_record). */
class HourlyItemRecordBinding private constructor(val root: View) {
    val time: TextView = root.findViewById(R.id.time)
    val icon: ImageView = root.findViewById(R.id.icon)

    /**
     * Since the constructor is private, this factory is the only way to make a binding.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            HourlyItemRecordBinding(inflater.inflate(R.layout.hourly_item_record, parent, attachToParent))
    }
}
