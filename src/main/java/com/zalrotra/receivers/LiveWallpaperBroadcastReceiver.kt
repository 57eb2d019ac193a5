/*
 * Lets a live wallpaper engine react to the app's own update broadcast by running an
 * initialization task for it on a new thread.
 */
package com.zalrotra.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.callbacks.InitTaskRunnable
import com.zalrotra.services.LiveWallpaperService

class LiveWallpaperBroadcastReceiver(val engine: LiveWallpaperService.LiveWallpaperEngine) :
    BroadcastReceiver() {

    companion object {
        fun getUpdateAction(context: Context): String {
            // The action string is the package name followed by ".update", so it is unique to this
            // app.
            val appPackageName: String = context.packageName + ".update"
            return appPackageName
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != null && intent.action == getUpdateAction(context)) {
            // engine.service!! throws if the engine has no service at this point.
            Thread(
                InitTaskRunnable(
                    3,
                    engine.service!!,
                    engine
                )
            )
                .start()
        }
    }
}
