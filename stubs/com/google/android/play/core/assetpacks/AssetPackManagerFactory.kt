/*
 * Stand-in for Play's asset delivery (not served from this machine's registry): the app asks where
 * a downloaded asset pack of icons or backgrounds lies; no store delivers packs here, so none is
 * installed and every lookup answers null.
 */
package com.google.android.play.core.assetpacks

import android.content.Context

/** Where an installed asset pack's files lie. */
class AssetPackLocation(private val path: String) {
    fun assetsPath(): String = path
}

class AssetPackManager {
    fun getPackLocation(packName: String): AssetPackLocation? = null
}

object AssetPackManagerFactory {
    @JvmStatic
    fun getInstance(context: Context): AssetPackManager = AssetPackManager()
}
