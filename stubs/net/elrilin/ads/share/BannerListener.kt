/* Stand-in for the ad layer's banner callback; the stand-in never loads a banner. */
package net.elrilin.ads.share

interface BannerListener {
    fun onLoaded(manager: BaseBannerAdManager)
}

/** Stand-in for a loaded banner's manager. */
open class BaseBannerAdManager
