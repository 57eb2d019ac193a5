package com.zalrotra.weatherinterface

import android.content.Context

/** The app's page in the app store. */
object StoreConstants {

    /** The same as [getStoreLink]. */
    @JvmStatic fun getStoreUrl(context: Context) = getStoreLink(context)

    @JvmStatic
    fun getStoreLink(context: Context): String = "https://play.google.com/store/apps/details?id=" + context.packageName
}
