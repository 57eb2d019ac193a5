/* Stand-in for the animation library's engine: advances the scene's layers one frame per update and draws the background and the layers on a canvas. */
package net.elrilin.weather.animation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

class LwAnimationEngine(val context: Context, val view: View?, val packageName: String) {
    var width = 0
    var height = 0
    var animation: WeatherAnimation? = null
        private set
    var soundsEnabled = false
        private set
    private var background: Bitmap? = null

    fun setAnimation(animation: WeatherAnimation?) {
        this.animation = animation
        background = animation?.takeIf { it.background.isNotEmpty() }?.let {
            AssetsUtils.getAssetBitmap(context, it.packageName, it.folder + it.background)
        }
    }

    fun setSoundsEnabled(enabled: Boolean) {
        soundsEnabled = enabled
    }

    fun update() {
        animation?.layers?.forEach { it.update() }
    }

    fun draw(canvas: Canvas) {
        background?.let { canvas.drawBitmap(it, null, Rect(0, 0, canvas.width, canvas.height), null) }
        animation?.layers?.forEach { it.draw(canvas) }
    }
}
