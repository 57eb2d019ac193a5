/*
 * Reports whether the active network declares internet capability, reading it from
 * ConnectivityManager. isConnected forwards here.
 */
package com.zalrotra.utilities

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Whether the device can reach the network. */
object NetworkUtilities {

    /** The same as [isNetworkAvailable]. */
    @JvmStatic fun isConnected(context: Context) = isNetworkAvailable(context)

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // There may be no active network, or its capabilities may be unavailable. Either case
        // gives false.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
