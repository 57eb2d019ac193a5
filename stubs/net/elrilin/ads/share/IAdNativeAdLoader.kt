/* Stand-in for the ad layer's native-ad loader: a load fills nothing. */
package net.elrilin.ads.share

fun interface IAdNativeAdLoader {
    fun load(count: Int)

    fun loadAds(count: Int) = load(count)
}
