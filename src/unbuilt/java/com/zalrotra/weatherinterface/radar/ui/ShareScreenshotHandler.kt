/*
 * Handles a screenshot-ready event: it makes the top panel and the frame bar visible, closes the
 * dialog if there is one, and opens the share screen with the location name, a source tag and the
 * image URI. An event whose content was already handled returns at once, so each image opens the
 * share screen only once.
 */
package com.zalrotra.weatherinterface.radar.ui

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import com.zalrotra.domain.base.Event
import com.zalrotra.logger.LogHelper
import com.zalrotra.share.ShareImageActivity
import com.zalrotra.weather.R

class ShareScreenshotHandler(private val activity: AnimatedRadarActivity, private val dialog: AlertDialog?) : Function1<Event<Uri>, Unit> { override fun invoke(unitEvent: Event<Uri>) {
    val uri = unitEvent.getContentIfNotHandled() ?: return
    // Any exception from the view lookups or from starting the activity is logged and not
    // rethrown.
    try {
        activity.findViewById<View>(R.id.topPanel).visibility = View.VISIBLE
        activity.findViewById<View>(R.id.sbFrames).visibility = View.VISIBLE
        dialog?.dismiss()
        val intent = Intent(activity, ShareImageActivity::class.java)
        intent.putExtra("arg_location_name", activity.viewModel.location.locationName)
        intent.putExtra("arg_source", "share_animated")
        intent.putExtra("arg_image_uri", uri.toString())
        activity.startActivity(intent)
    } catch (e: Exception) {
        LogHelper.a(e)
    }
} }
