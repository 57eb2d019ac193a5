/*
 * Wraps an inflated share screen and looks up its parts once: the outer layout, the card with its
 * content group and location and update texts, the share and close buttons, and a progress bar.
 */
package com.zalrotra.weather.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.zalrotra.weather.R

/** The views of the share screen's frame (layout share_screenshot_template): the card that is shared and its buttons. */
class ShareScreenshotTemplateBinding private constructor(val root: View) {
    val mainLayout: View = root.findViewById(R.id.mainLayout)
    val cardView: View = root.findViewById(R.id.cardView)
    /**
     * Typed as ViewGroup so that views can be added into the card that gets shared.
     */
    val content: ViewGroup = root.findViewById(R.id.content)
    val locationTextView: TextView = root.findViewById(R.id.locationTextView)
    val updatedTextView: TextView = root.findViewById(R.id.updatedTextView)
    val shareButton: View = root.findViewById(R.id.shareButton)
    val closeButton: View = root.findViewById(R.id.closeButton)
    /**
     * Each lookup happens once, in the constructor; a missing id makes the non-null assignment
     * throw at bind time.
     */
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)

    companion object {
        // JvmStatic so Java callers can write ShareScreenshotTemplateBinding.bind(view); it wraps
        // a view that is already inflated.
        @JvmStatic
        fun bind(view: View) = ShareScreenshotTemplateBinding(view)
    }
}
