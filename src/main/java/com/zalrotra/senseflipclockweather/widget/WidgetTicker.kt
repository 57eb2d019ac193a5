package com.zalrotra.senseflipclockweather.widget

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.callbacks.ConcurrencyLimiter
import java.lang.ref.WeakReference

object WidgetTicker {

    @JvmField
    var isRunning: Boolean = false

    @JvmField
    val lock = Any()
    @JvmField
    var widgetRef: WeakReference<*>? = null

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /** Cached after the first call. */
    @JvmField
    var launcherState: Int = -1 // -1 unknown, 0 no, 1 yes
    @JvmField
    val stateLock = Any()

    @JvmField
    val concurrencyLimiter = ConcurrencyLimiter(2)

    /** Returns true when a GO or CM launcher is among the installed home apps. */
    @JvmStatic
    fun isThirdPartyLauncher(context: Context?): Boolean {
        // The query runs at most once, and later calls return the cached answer. A null context
        // while the state is unknown returns false without caching, so a later call with a context
        // still queries.
        if (launcherState == -1 && context != null) {
            launcherState = try {
                val pm = context.packageManager
                    val i = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                    val resolveInfos = pm.queryIntentActivities(i, 0)
                    val tpl = listOf(
                        "com.gau.go.launcherex",
                        "com.jiubang.golauncher",
                        "com.ksmobile.launcher"
                    )
                    // Matching is by substring, so any home activity whose package name contains a
                    // listed name yields 1.
                    if (resolveInfos.any { info -> tpl.any { info.activityInfo.packageName.contains(it) } }) 1 else 0
            } catch (e: Exception) {
                // A failed query is cached as 0 and never retried.
                e.printStackTrace(); 0
            }
        }
        return launcherState == 1
    }

    /**
     * Launchers that do not update widgets every minute get a tick: every widget provider receives
     * "action_time_tick" once a minute while [isRunning].
     */
    @JvmField
    val tickerRunnable: Runnable = object : Runnable {
        override fun run() {
            val context = widgetRef?.get() as? Context
            if (!isRunning || context == null) {
                isRunning = false
                return
            }
            concurrencyLimiter.tryRun { WidgetUtils.broadcastToAllWidgets(context, "action_time_tick", null) }
            mainHandler.postDelayed(this, 60_000L)
        }
    }
}
