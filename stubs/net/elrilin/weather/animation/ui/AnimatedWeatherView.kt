/* Stand-in for the animation library's view: runs the engine on the view's frames while started and draws the scene. */
package net.elrilin.weather.animation.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import net.elrilin.weather.animation.LwAnimationEngine
import net.elrilin.weather.animation.WeatherAnimation

class AnimatedWeatherView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var engine: LwAnimationEngine? = LwAnimationEngine(context, this, context.packageName)
    var soundsEnabled = false
    var isRunning = false
        private set

    private val frame = object : Runnable {
        override fun run() {
            if (!isRunning) return
            engine?.update()
            invalidate()
            postOnAnimation(this)
        }
    }

    fun setAnimation(packageName: String, animation: WeatherAnimation) {
        engine?.setAnimation(animation)
    }

    fun start(sounds: Boolean) {
        soundsEnabled = sounds
        engine?.setSoundsEnabled(sounds)
        if (!isRunning) {
            isRunning = true
            postOnAnimation(frame)
        }
    }

    fun stop() {
        isRunning = false
        removeCallbacks(frame)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        engine?.width = w
        engine?.height = h
    }

    override fun onDraw(canvas: Canvas) {
        engine?.draw(canvas)
    }
}
