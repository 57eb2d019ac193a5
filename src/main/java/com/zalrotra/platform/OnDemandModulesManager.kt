package com.zalrotra.platform

import android.content.Context
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The downloadable modules (asset packs of icons and backgrounds) and whether each is on the device. */
@Singleton
class OnDemandModulesManager @Inject constructor(@ApplicationContext private val context: Context) {

    fun isModuleInstalled(name: String): Boolean =
        name.isNotEmpty() && AssetPackManagerFactory.getInstance(context).getPackLocation(name) != null

    /** Where the installed module's files lie; null when it is not on the device. */
    fun getModulePath(name: String): String? =
        AssetPackManagerFactory.getInstance(context).getPackLocation(name)?.assetsPath()
}
