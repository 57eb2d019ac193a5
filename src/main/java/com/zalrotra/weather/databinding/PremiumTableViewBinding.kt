/*
 * Wraps one inflated premium-table row and looks up its feature icon, name and selection mark
 * once, at construction. The companion's inflate builds the row from premium_table_view and hands
 * back the binding, so callers reach the views through fields.
 */
package com.zalrotra.weather.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalrotra.weather.R

/** The views of one row of the premium feature table (layout premium_table_view). */
class PremiumTableViewBinding private constructor(val root: View) {
    /**
     * Each lookup runs once here; a layout lacking one of these ids makes the non-null field
     * assignment throw, so the binding fails when it is built.
     */
    val featureImageToTint: ImageView = root.findViewById(R.id.featureImageToTint)
    val featureName: TextView = root.findViewById(R.id.featureName)
    val selectedFeatureImage: ImageView = root.findViewById(R.id.selectedFeatureImage)

    companion object {
        // JvmStatic lets Java callers write PremiumTableViewBinding.inflate(...) without going
        // through Companion.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            PremiumTableViewBinding(inflater.inflate(R.layout.premium_table_view, parent, attachToParent))
    }
}
