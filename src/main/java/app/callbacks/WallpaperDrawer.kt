/*
 * Draws the live wallpaper for one engine, either by scheduling and drawing a frame through the
 * engine or by refreshing and painting its background bitmap. The refresh path reads the theme
 * preference and decides whether to rebuild the bitmap, storing any rebuilt one on the engine. It
 * then locks the surface canvas and draws whatever bitmap the engine holds. The engine is shared
 * state: its visibility, condition code, surface size, bitmap and cached color filter are all read
 * or written here.
 */
package app.callbacks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import com.zalrotra.services.LiveWallpaperService
import com.zalrotra.common.location.MyLocation
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.WeatherImages
import com.zalrotra.utilities.WeatherThemeUtilities

/**
 * Runnable posted by the live wallpaper engine: [mode] 0 schedules and draws a frame,
 * any other value reloads the background bitmap and draws it.
 */
class WallpaperDrawer(
    val engine: LiveWallpaperService.LiveWallpaperEngine,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                engine.scheduleFrame()
                engine.drawFrame()
            }

            else -> {
                // The !! throws if the engine has no service; nothing below catches that.
                val context: LiveWallpaperService = engine.service!!
                // When hidden, neither the reload nor the draw happens.
                if (!engine.visible) {
                    return
                }

                // read the selected weather theme
                var value: Int
                try {
                    // A non-numeric theme value is treated as 0, the same as the default.
                    value = context.prefs.getString("weatherTheme", "0").toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    value = 0
                }
                // Theme 0 loads a bundled resource and a theme at or above the refresh interval
                // loads from the theme package. Anything between, e.g. 2 with an interval of 5,
                // keeps the current backgroundBitmap.
                try {
                    // prepare the background bitmap
                    if (value == 0 || value >= context.appConfig.refreshInterval) {
                        val resourceId: Int
                        val drawable: Drawable
                        val bitmap: Bitmap
                        if (value >= context.appConfig.refreshInterval) {
                            drawable = WeatherImages.getIconDrawable(
                                context,
                                WeatherThemeUtilities.loadTheme(
                                    context,
                                    context.appConfig, context.prefs
                                ).packageName,
                                engine.conditionCode
                            )
                            bitmap = GraphicsUtils.drawableToBitmap(
                                drawable, engine.surfaceHeight
                            )
                        } else {
                            resourceId = WeatherImages.getIconResource(
                                engine.conditionCode
                            )

                            // The surface height serves as both target dimensions for the sample
                            // size.
                            val requestedSize = engine.surfaceHeight

                            // calculate sample size
                            val options = BitmapFactory.Options()
                            // The bounds-only pass fills options with the image size without
                            // allocating pixels, so inSampleSize can be chosen first.
                            options.inJustDecodeBounds = true
                            BitmapFactory.decodeResource(context.resources, resourceId, options)
                            options.inSampleSize =
                                GraphicsUtils.calculateInSampleSize(options, requestedSize, requestedSize)
                            // Without this reset the second decode would also return no bitmap.
                            options.inJustDecodeBounds = false

                            // load the bitmap
                            bitmap = BitmapFactory.decodeResource(
                                context.resources, resourceId,
                                options
                            )
                        }
                        // scale the bitmap to the current surface size (w x h)
                        engine.backgroundBitmap = GraphicsUtils.scaleBitmap(
                            bitmap,
                            engine.surfaceWidth, engine.surfaceHeight
                        )
                    }
                } catch (e: Exception) {
                    // On failure the previous backgroundBitmap stays, so the draw below still uses
                    // it if one exists.
                    e.printStackTrace()
                }

                val holder = engine.surfaceHolder
                var canvas: Canvas? = null
                try {
                    // A null canvas, which lockCanvas can return, skips both drawing and
                    // unlocking.
                    canvas = holder.lockCanvas()

                    if (canvas != null && engine.backgroundBitmap != null) {
                        // use the background bmp
                        var p: Paint? = null
                        if (context.myLocation.shouldApplyColorFilter(0, context)) {
                            p = Paint()
                            // The filter is built once and kept on the engine for later frames;
                            // when shouldApplyColorFilter is false, p stays null and default paint
                            // is used.
                            if (engine.colorFilter == null) engine.colorFilter =
                                GraphicsUtils.createColorFilter()
                            p.colorFilter = engine.colorFilter
                        }

                        canvas.drawBitmap(
                            engine.backgroundBitmap!!, 0f, 0f, p
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas)
                    }
                }
            }
        }
    }
}
