/* Stand-in for the ad layer's consent options (no consent form is shown here). */
package net.elrilin.consent.share

class ConsentOptions private constructor(val debugGeography: String?, val debugDeviceId: String?) {

    class Builder {
        private var debugGeography: String? = null
        private var debugDeviceId: String? = null

        fun debugGeography(value: String) = apply { debugGeography = value }
        fun debugAdmobDeviceAppId(value: String) = apply { debugDeviceId = value }
        fun build() = ConsentOptions(debugGeography, debugDeviceId)
    }
}
