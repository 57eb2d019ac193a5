package com.zalrotra.ads

import com.zalrotra.config.RcHelper
import javax.inject.Inject
import javax.inject.Singleton

/** How long the start screen waits for an app-open ad. */
@Singleton
class AppOpenStats @Inject constructor(private val rcHelper: RcHelper) {

    /** Milliseconds to wait (remote config "app_open_ad_timeout_millis", 8000 by default). */
    fun getTimeout(): Long = rcHelper.getLong("app_open_ad_timeout_millis") ?: 8000L
}
