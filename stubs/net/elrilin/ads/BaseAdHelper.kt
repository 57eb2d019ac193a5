/*
 * Stand-in for the ad layer's base helper (ad networks are not rebuilt here). It keeps the
 * networks the app registers and answers every request with no ad: banners and native loaders
 * never fill, no app-open ad is ever available.
 */
package net.elrilin.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import net.elrilin.ads.share.AdNetwork
import net.elrilin.ads.share.AdOptions
import net.elrilin.ads.share.BannerListener
import net.elrilin.ads.share.IAdNativeAdLoader
import net.elrilin.consent.share.ConsentOptions

open class BaseAdHelper {

    companion object {
        const val SP_IAB_ENABLED_KEY = "iab_enabled"
    }

    val networks = LinkedHashMap<String, AdNetwork>()
    var consentOptions: ConsentOptions? = null
    var isIabEnabled = false
    var activeNetwork: AdNetwork? = null
    var appOpenManager: AppOpenManager? = null
    var adManager: AppOpenManager? = null

    /** Whether ads are shown: turned off once the user has paid. */
    var adsEnabled = true

    fun updateAdsState(context: Context, enabled: Boolean) {
        adsEnabled = enabled
    }

    fun registerNetwork(network: AdNetwork) {
        networks[network.name] = network
    }

    fun createAdManager(networkName: String, context: Context) {
        activeNetwork = networks[networkName]
        appOpenManager = AppOpenManager()
        adManager = appOpenManager
    }

    /** No banner ever loads: the listener is not called and the container stays as it is. */
    /** The same banner request as [loadBanner]. */
    fun loadAd(options: AdOptions, listener: BannerListener?) = loadBanner(options, listener)

    fun loadBanner(options: AdOptions, listener: BannerListener?) {
    }

    fun createNativeAdLoader(options: AdOptions): IAdNativeAdLoader = IAdNativeAdLoader { }

    /** App-open ads: none is ever available; a load reports failure, a show reports dismissal. */
    class AppOpenManager {
        fun isAdAvailable(application: Application): Boolean = false

        fun canShowAppOpenAd(application: Application): Boolean = false

        fun loadAd(application: Application, activity: Activity, listener: Runnable?) {
            listener?.run()
        }

        fun showAd(application: Application, activity: Activity, listener: Runnable?) {
            listener?.run()
        }
    }
}
