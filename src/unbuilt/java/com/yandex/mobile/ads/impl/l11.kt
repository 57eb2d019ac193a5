/*
 * Gathers the image values a native ad block needs and starts loading them. Values derived from
 * the media asset's d() entries and values carried by its c() entries are merged into one set. The
 * image-loading phase is then recorded on the phases manager, and the set goes to the image load
 * manager with an m11 callback built from this instance, the block, the image provider and the
 * listener.
 */
package com.yandex.mobile.ads.impl

import android.content.Context

internal class l11 @JvmOverloads constructor(
    context: Context,
    private val adLoadingPhasesManager: t4,
    private val assetsFilter: xd = xd(),
    private val imageValuesFilter: od0 = od0(),
    private val imageValuesProvider: qd0 = qd0(),
    private val imageLoadManager: yc0 = yc0(context)
) {

    interface a_2 {
        fun a()
    }

    fun a(
        nativeAdBlock: fx0,
        imageProvider: sb1,
        nativeImagesLoadListener: a_2
    ) {
        val assets = nativeAdBlock.b()

        // Nothing to load: notify the listener right away
        if (!assets.M()) {
            nativeImagesLoadListener.a()
            return
        }

        val mediaAsset: gz0 = nativeAdBlock.c()

        // Each entry is turned into a collection of values by the provider, using its b() and e().
        // Flattening into a set drops any duplicates.
        val mediaImages: Set<jd0> = mediaAsset.d()
            .map {
                imageValuesProvider.a(it.b(), it.e())
            }
            .flatten()
            .toSet()


        // Entries whose d() is null are skipped instead of failing.
        val medias: Set<jd0> = mediaAsset.c()
            .mapNotNull {
                it.d()
            }
            .flatten()
            .toSet()

        // This is a set union, so a value found in both sources is loaded once.
        val imagesValues: Set<jd0> = mediaImages + medias

        // The phase is marked before the load call, so it is already recorded when loading starts.
        adLoadingPhasesManager.a(s4.IMAGE_LOADING, null)

        imageLoadManager.a(imagesValues, m11(this, nativeAdBlock, imageProvider, nativeImagesLoadListener))
    }
}
