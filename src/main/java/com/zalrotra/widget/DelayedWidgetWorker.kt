package com.zalrotra.widget

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * The work the widgets keep queued ten years ahead, so that WorkManager always has pending work
 * and its own restarts do not update the widgets; it never has anything to do.
 */
class DelayedWidgetWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = Result.success()
}
