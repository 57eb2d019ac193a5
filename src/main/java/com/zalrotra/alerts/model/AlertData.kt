package com.zalrotra.alerts.model

/** An official weather alert: its headline and its text. */
data class AlertData(val headline: String, val description: String)
