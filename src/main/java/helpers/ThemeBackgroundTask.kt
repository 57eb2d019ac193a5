package helpers

import com.zalrotra.weatherinterface.WeatherForecastActivity

/** Kind 4: draws the weather background [surfaceId] after a page change. */
class ThemeBackgroundTask(private val surfaceId: Int, private val kind: Int, private val activity: WeatherForecastActivity) : Runnable {
    override fun run() {
        if (kind == 4 && !activity.isFinishing) activity.setThemeBackground(surfaceId)
    }
}
