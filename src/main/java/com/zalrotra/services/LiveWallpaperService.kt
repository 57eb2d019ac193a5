/*
 * Runs a live wallpaper that draws weather animations. onCreateEngine builds an engine and a local
 * broadcast receiver bound to it. The engine uses the stored weather theme to choose a drawing
 * path: canvas mode draws on the surface itself, while the other path posts a WallpaperDrawer to
 * the main looper. Size, preference and visibility callbacks feed updateAnimation, which rebuilds
 * the animation only when the condition, night mode, orientation or theme differ from the last
 * build. They also feed scheduleFrame, which in canvas mode advances the animation and reposts the
 * frame runnable while visible. The service-level needsUpdate flag gates every drawFrame call.
 */
package com.zalrotra.services

import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalrotra.AppConfig
import com.zalrotra.animations.WeatherAnimationHelper
import com.zalrotra.common.location.MyLocation
import com.zalrotra.receivers.LiveWallpaperBroadcastReceiver
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherThemeUtilities

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import net.elrilin.weather.animation.LwAnimationEngine

import app.callbacks.InitTaskRunnable
import app.callbacks.WallpaperDrawer

/**
 * Live Wallpaper background service for weather animation.
 * 
 * Uses net.elrilin.weather.animation for Canvas-based rendering.
 */
@AndroidEntryPoint(WallpaperService::class)
class LiveWallpaperService : Hilt_LiveWallpaperService() {

    companion object {
        const val DEFAULT_STATE = 0
    }

    @Inject
    lateinit var prefs: Prefs

    @Inject
    lateinit var myLocation: MyLocation

    @Inject
    lateinit var appConfig: AppConfig

    /**
     * Shared by all engines of this service. Within this class it is only ever set to true, by a
     * surface size change, and drawFrame returns at once while it is false.
     */
    var needsUpdate = false
    /**
     * All engines share this handler. Each engine removes only its own frameRunnable from it.
     */
    val handler = Handler()

    override fun onCreateEngine(): Engine {
        val engine = LiveWallpaperEngine()
        val receiver = LiveWallpaperBroadcastReceiver(engine)
        // The receiver is kept on the engine so onDestroy can unregister that exact instance.
        engine.updateReceiver = receiver

        // Registering through LocalBroadcastManager means only in-process broadcasts with the
        // action from getUpdateAction reach this engine.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            receiver,
            IntentFilter(LiveWallpaperBroadcastReceiver.getUpdateAction(this))
        )

        return engine
    }

    inner class LiveWallpaperEngine : Engine(), SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Set by onVisibilityChanged and cleared when the surface is destroyed. scheduleFrame
         * reposts the frame runnable only while this is true.
         */
        var visible = false

        var updateReceiver: LiveWallpaperBroadcastReceiver? = null

        /** The service this engine draws for. */
        val service: LiveWallpaperService? get() = this@LiveWallpaperService

        /**
         * 0 means no condition has been set yet, and updateAnimation does nothing while it is 0.
         */
        var conditionCode: Int = 0
        var iconSetId: Int = 0
        var orientationDegrees: Int = 0
        var isLandscape: Boolean = false
        var isNightMode: Boolean = false

        /**
         * These hold the orientation and night mode used by the last animation build.
         * updateAnimation compares them with the current values to decide whether to rebuild.
         */
        var wasLandscape: Boolean = false
        var wasNightMode: Boolean = false

        var surfaceWidth = 0
        var surfaceHeight = 0

        /**
         * Chooses the drawing path in drawFrame and scheduleFrame. loadWeatherTheme sets it from
         * isHighIndex and may then clear it for a premium theme.
         */
        var isCanvasMode = false

        val animationEngine: LwAnimationEngine

        var backgroundBitmap: Bitmap? = null
        var weatherTheme: Int = 0

        var colorFilter: ColorMatrixColorFilter? = null
        /**
         * Starting at -1 means the first updateAnimation that passes its guards always rebuilds,
         * because -1 differs from any nonzero conditionCode.
         */
        var lastConditionCode: Int = -1
        var lastTheme: Int = -1

        /**
         * A single runnable is reused for canvas frames so handler.removeCallbacks can cancel it.
         * drawFrame creates a separate WallpaperDrawer for the other path on each call.
         */
        val frameRunnable = WallpaperDrawer(this, 0)

        /**
         * loadWeatherTheme runs first so weatherTheme and isCanvasMode are set before anything
         * reads them. The init block relies on the service's injected fields already being set
         * when onCreateEngine runs.
         */
        init {
            loadWeatherTheme()

            // Initialize Animation Engine
            animationEngine = LwAnimationEngine(this@LiveWallpaperService, null, this@LiveWallpaperService.packageName)

            // Remaining initialization runs on a separate thread
            val initThread = Thread(InitTaskRunnable(3, this@LiveWallpaperService, this))
            initThread.start()

            // Registered last and removed in onDestroy, so every preference change reaches
            // onSharedPreferenceChanged for the whole life of the engine.
            prefs.preferences.registerOnSharedPreferenceChangeListener(this)
        }

        /**
         * In canvas mode, lockCanvas can return null when the surface is not ready, and then
         * nothing is drawn. The canvas is posted in finally, so it is released even if draw
         * throws. The other path posts a new WallpaperDrawer to the main looper with a 250 ms
         * delay.
         */
        fun drawFrame() {
            if (!needsUpdate) return
            if (isCanvasMode) {
                val holder = surfaceHolder
                var canvas: Canvas? = null
                try {
                    canvas = holder.lockCanvas()
                    if (canvas != null) {
                        animationEngine.draw(canvas)
                    }
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas)
                    }
                }
            } else {
                val drawer = WallpaperDrawer(this, 1)
                if (Looper.myLooper() == null) {
                    Looper.prepare()
                }
                Handler(Looper.getMainLooper()).postDelayed(drawer, 250)
            }
        }

        /**
         * A stored value that is not a number, such as "abc", leaves the theme at 0. A value of
         * "12" gives 12. A premium theme in canvas mode drops back to theme 0 and the non-canvas
         * path unless the widget is enabled or "preview_premium_bg" is true.
         */
        fun loadWeatherTheme() {
            val service = this@LiveWallpaperService
            var theme = 0
            try {
                theme = service.prefs.getString("weatherTheme", "0").toInt()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            
            weatherTheme = theme
            isCanvasMode = WeatherThemeUtilities.isHighIndex(theme)

            val themePack = WeatherThemeUtilities.loadTheme(service, service.appConfig, service.prefs)
            val isPremium = themePack.isPremium

            // A premium animated theme falls back to the default theme unless it is allowed or previewed
            val allowPreview = service.prefs.getBoolean("preview_premium_bg", false)
            if (isCanvasMode && isPremium && !service.appConfig.isWidgetEnabled() && !allowPreview) {
                isCanvasMode = false
                weatherTheme = 0
            }
        }

        /**
         * Each canvas call advances the animation one step and queues frameRunnable 25 ms later,
         * but only while visible. Outside canvas mode it defers to drawFrame.
         */
        fun scheduleFrame() {
            if (isCanvasMode) {
                animationEngine.update()
                if (visible) {
                    handler.postDelayed(frameRunnable, 25)
                }
            } else {
                drawFrame()
            }
        }

        /**
         * Orientation comes from the current surface: 1920x1080 is landscape, 1080x1920 is not.
         * The rebuild passes 1 for orientationDegrees below 180 (for example, 90 gives 1 and 270
         * gives 0). The engine's width and height are set before setAnimation so the new
         * configuration is applied at the current surface size.
         */
        fun updateAnimation() {
            if (!isCanvasMode) return

            // Cannot animate without a condition code and surface dimensions
            if (conditionCode == 0 || surfaceWidth <= 0 || surfaceHeight <= 0) return

            val service = this@LiveWallpaperService
            val context = service.application
            val packageName = context.packageName

            isLandscape = surfaceWidth > surfaceHeight

            val themePack = if (weatherTheme >= service.appConfig.refreshInterval) {
                WeatherThemeUtilities.loadTheme(service, service.appConfig, service.prefs).packageName
            } else {
                packageName
            }

            if (lastConditionCode != conditionCode ||
                isNightMode != wasNightMode ||
                isLandscape != wasLandscape ||
                lastTheme != weatherTheme
            ) {
                wasLandscape = isLandscape

                val configuration = WeatherAnimationHelper.createAnimation(
                    service.applicationContext,
                    service.prefs,
                    themePack,
                    conditionCode,
                    false,
                    iconSetId.toFloat(),
                    if (orientationDegrees < 180) 1 else 0,
                    isNightMode,
                    surfaceWidth,
                    surfaceHeight
                )

                animationEngine.width = surfaceWidth
                animationEngine.height = surfaceHeight
                animationEngine.setAnimation(configuration)

                // Recording the inputs of this build means the next call with the same condition,
                // night mode, orientation and theme skips the rebuild.
                wasLandscape = isLandscape
                lastConditionCode = conditionCode
                wasNightMode = isNightMode
                lastTheme = weatherTheme
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
        }

        /**
         * The size is stored before updateAnimation runs, because updateAnimation reads
         * surfaceWidth and surfaceHeight to decide orientation and to size the engine.
         */
        override fun onDesiredSizeChanged(width: Int, height: Int) {
            super.onDesiredSizeChanged(width, height)
            // Runs when width or height differs from the stored values and both are positive.
            if ((width != surfaceWidth || height != surfaceHeight) && width > 0 && height > 0) {
                surfaceWidth = width
                surfaceHeight = height
                needsUpdate = true
                updateAnimation()
                drawFrame()
            }
        }

        /**
         * Cancels pending frames and removes both listeners. Nulling updateReceiver makes a second
         * call skip the unregister.
         */
        override fun onDestroy() {
            super.onDestroy()
            handler.removeCallbacks(frameRunnable)
            prefs.preferences.unregisterOnSharedPreferenceChangeListener(this)
            updateReceiver?.let {
                LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(it)
            }
            updateReceiver = null
        }

        /**
         * Any key change reloads the theme, but work follows only when the theme differs from the
         * last one applied. In canvas mode with a known size, updateAnimation rebuilds because
         * lastTheme still holds the old value. Otherwise the pending frame is cancelled before
         * scheduleFrame runs. lastTheme is updated last for that reason.
         */
        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
            loadWeatherTheme()

            if (weatherTheme != lastTheme) {
                if (isCanvasMode && surfaceWidth > 0 && surfaceHeight > 0) {
                    updateAnimation()
                    scheduleFrame()
                } else {
                    handler.removeCallbacks(frameRunnable)
                    scheduleFrame()
                }
                lastTheme = weatherTheme
            }
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            // Applies the same duplicate and zero-size guard as onDesiredSizeChanged. A repeated
            // 1080x1920 or a 0x0 surface changes nothing.
            if ((width != surfaceWidth || height != surfaceHeight) && width > 0 && height > 0) {
                surfaceWidth = width
                surfaceHeight = height
                needsUpdate = true
                updateAnimation()
                drawFrame()
            }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            // Clearing visible stops scheduleFrame from reposting frames to a surface that no
            // longer exists.
            visible = false
            handler.removeCallbacks(frameRunnable)
        }

        override fun onTouchEvent(event: MotionEvent) {
            // Touch events are ignored
        }

        override fun onVisibilityChanged(visible: Boolean) {
            // The parameter shadows the field, so this.visible is needed to store it.
            this.visible = visible
            if (visible) {
                drawFrame()
                scheduleFrame()
            } else {
                handler.removeCallbacks(frameRunnable)
            }
        }
    }
}
