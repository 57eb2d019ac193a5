/* Stand-in for the ad layer's network description: holds what the app registers, loads nothing. */
package net.elrilin.ads.share

class AdNetwork private constructor(val name: String, val units: Map<String, Any>) {

    class Builder(private val name: String) {
        private val units = LinkedHashMap<String, Any>()

        private fun set(key: String, value: Any): Builder {
            units[key] = value
            return this
        }

        fun applicationId(id: String) = set("applicationId", id)
        fun amsEnable(enable: Boolean) = set("amsEnable", enable)
        fun adExchangeAds(enable: Boolean) = set("adExchangeAds", enable)
        fun externalNetwork(network: AdNetwork) = set("externalNetwork", network)
        fun enableAnalytics(enable: Boolean) = set("enableAnalytics", enable)
        fun bannerId(id: String) = set("bannerId", id)
        fun bannerUnits(units: Array<Array<String>>) = set("bannerUnits", units)
        fun testMode(testMode: Boolean) = set("testMode", testMode)
        fun interstitialUnit(id: String) = set("interstitialUnit", id)
        fun interstitialVolume(volume: Int) = set("interstitialVolume", volume)
        fun rewardedUnit(id: String) = set("rewardedUnit", id)
        fun rewardedInterstitialUnit(id: String) = set("rewardedInterstitialUnit", id)
        fun rewardedVolume(volume: Int) = set("rewardedVolume", volume)
        fun openAppUnit(id: String) = set("openAppUnit", id)
        fun appStartUnit(id: String) = set("appStartUnit", id)
        fun nativeAdUnits(units: Array<Array<String>>) = set("nativeAdUnits", units)
        fun build() = AdNetwork(name, units)
    }
}
