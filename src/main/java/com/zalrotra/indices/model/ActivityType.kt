package com.zalrotra.indices.model

/** The outdoor activities the activities card rates. */
enum class ActivityType {
    HIKING,
    CAMPING,
    FISHING,
    RUNNING,
    KAYAKING,
    HUNTING,
    SWIMMING,
    SAILING
}
