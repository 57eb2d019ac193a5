package com.zalrotra.utilities

import android.app.Activity
import android.app.AlertDialog
import android.widget.ProgressBar

object DialogUtils {

    /** A "please wait" dialog with a spinner and [message], already shown. */
    @JvmStatic
    fun showProgressDialog(activity: Activity, message: String): AlertDialog =
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setView(ProgressBar(activity))
            .setCancelable(false)
            .show()
}
