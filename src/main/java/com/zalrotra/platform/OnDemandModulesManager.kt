package com.zalrotra.platform

import android.content.Context
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import java.lang.ref.WeakReference
import javax.inject.Inject
import javax.inject.Singleton

/** The downloadable modules (asset packs of icons and backgrounds) and whether each is on the device. */
@Singleton
class OnDemandModulesManager @Inject constructor(@ApplicationContext private val context: Context) {

    /** Whether module [name] is on the device; an empty name is a pack built into the app, always there. */
    fun isModuleInstalled(name: String): Boolean =
        name.isEmpty() || AssetPackManagerFactory.getInstance(context).getPackLocation(name) != null

    /** Where the installed module's files lie; null when it is not on the device. */
    fun getModulePath(name: String): String? =
        AssetPackManagerFactory.getInstance(context).getPackLocation(name)?.assetsPath()

    /**
     * Asks the store for the modules [names]; [listener] hears the progress. Modules already on the
     * device are reported downloaded at once; no store delivers the others here, so they fail.
     */
    fun installModules(names: Array<String>, title: String, activity: WeakReference<*>, listener: (InstallState) -> Unit) {
        if (names.all { isModuleInstalled(it) }) listener(InstallState.Downloaded(names.toList()))
        else listener(InstallState.Failed)
    }
}
