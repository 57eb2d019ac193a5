/*
 * Holds the thresholds and flags for the remove-ads popup, with each property filled by Gson from
 * the snake_case JSON key named on it.
 */
package com.zalrotra.ads

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and Gson
 * keeps these defaults for keys missing from the JSON.
 */
data class RemoveAdsPopup(
    @SerializedName("start_after_app_launches")
    val startAfterAppLaunches: Long = 20,
    @SerializedName("display_after_num_ads")
    val displayAfterNumAds: Long = 3,
    @SerializedName("min_days_since_last_display")
    val minDaysSinceLastDisplay: Long = 5,
    @SerializedName("max_days_since_last_display")
    val maxDaysSinceLastDisplay: Long = 7,
    @SerializedName("max_show_times")
    val maxShowTimes: Long = 7,
    @SerializedName("show_after_appopen")
    val showAfterAppOpen: Boolean = false,
    @SerializedName("show_after_interstitial")
    val showAfterInterstitial: Boolean = false,
)
