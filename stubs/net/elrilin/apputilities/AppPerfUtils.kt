/* Stand-in for the ad layer's start-up timing log: writes each mark to the log. */
package net.elrilin.apputilities

import android.os.SystemClock
import timber.log.Timber

object AppPerfUtils {
    @JvmStatic
    fun log(mark: String) {
        Timber.d("[perf] %d ms %s", SystemClock.elapsedRealtime(), mark)
    }
}
