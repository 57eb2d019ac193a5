package app.callbacks

import com.zalrotra.common.location.MyLocation
import com.zalrotra.services.LiveWallpaperService
import com.zalrotra.utilities.WeatherUtilities

/**
 * Work of the live wallpaper off the main thread. Kind 3: reads the first location's current
 * conditions into [engine], then rebuilds and redraws it on the main thread.
 */
class InitTaskRunnable(
    private val kind: Int,
    private val service: LiveWallpaperService,
    private val engine: LiveWallpaperService.LiveWallpaperEngine
) : Runnable {

    override fun run() {
        when (kind) {
            3 -> {
                val current = WeatherUtilities.getCurrentCondition(service, service.prefs, 0) ?: return
                engine.conditionCode = current.conditionId
                engine.orientationDegrees = current.windDir.toInt()
                engine.isNightMode = MyLocation.isNight(0, service)
                service.handler.post {
                    engine.loadWeatherTheme()
                    service.needsUpdate = true
                    engine.updateAnimation()
                    engine.drawFrame()
                }
            }
        }
    }
}
