package com.zalrotra.analytics

import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * The app's usage events. No analytics service is reachable from here, so events go to the log and
 * user properties are kept in [tracker].
 */
@Singleton
class GaHelper @Inject constructor() {

    /** User properties, by name. */
    class Tracker {
        val properties = HashMap<String, String>()

        fun setString(name: String, value: String) {
            properties[name] = value
        }
    }

    val tracker = Tracker()

    fun logEvent(event: String, param: String, value: String?) {
        Timber.d("[ga] %s %s=%s", event, param, value)
    }

    /** The same event as [logEvent]. */
    fun sendEvent(event: String, param: String, value: String?) = logEvent(event, param, value)

    /** The same event as [logEvent]. */
    fun trackEvent(event: String, param: String, value: String?) = logEvent(event, param, value)

    fun logPageView(page: String) {
        logEvent("page_view", "page", page)
    }

    fun logInt(value: Int, name: String) {
        logEvent(name, "value", value.toString())
    }
}
