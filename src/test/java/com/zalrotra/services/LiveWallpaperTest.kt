/*
 * Drives the live wallpaper engine by hand under Robolectric. The manifest must declare exactly
 * one wallpaper service, and the engine reads the stored place's current condition. Once it is
 * visible and has a surface, it draws that condition's background scaled to the surface. A local
 * broadcast with the app's update action makes it read the place again and redraw. The top-left
 * pixel of the decoded background resource is the fingerprint each check compares against.
 */
package com.zalrotra.services

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Looper
import android.service.wallpaper.WallpaperService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.receivers.LiveWallpaperBroadcastReceiver
import com.zalrotra.utilities.WeatherImages
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveWallpaperTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** The colour of the background the app keeps for [condition]. */
    private fun background(condition: Int) = BitmapFactory.decodeResource(context.resources, WeatherImages.getIconResource(condition)).getPixel(0, 0)

    /** Runs the main looper, clock included, until the engine has drawn the background of [condition] (its read and redraw end there). */
    private fun LiveWallpaperService.LiveWallpaperEngine.awaitBackground(condition: Int) {
        // Polls for up to five seconds of wall time. Each step advances the looper clock 50 ms so
        // delayed posts run, then sleeps 20 ms so work on other threads can finish. On timeout it
        // returns quietly, and the assertion after it reports the failure.
        val end = System.currentTimeMillis() + 5000
        while (backgroundBitmap?.getPixel(0, 0) != background(condition) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun theEngineDrawsTheCurrentConditionsBackgroundAndRedrawsOnTheAppsUpdate() {
        val declared = context.packageManager.queryIntentServices(Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.packageName), PackageManager.GET_META_DATA)
        // single() throws unless exactly one service answers the wallpaper action.
        assertEquals(LiveWallpaperService::class.java.name, declared.single().serviceInfo.name)
        val location = WeatherFixtures.location("Oslo", 59.91, 10.75)
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(location)
        }
        val service = Robolectric.buildService(LiveWallpaperService::class.java).create().get()
        val engine = service.onCreateEngine() as LiveWallpaperService.LiveWallpaperEngine
        // The engine loads the condition asynchronously, so this waits until it holds 7, the code
        // it reads from the fixture's current conditions.
        WeatherFixtures.idleUntil { engine.conditionCode == 7 }
        engine.onVisibilityChanged(true)
        // The bitmap must match the 320 by 480 surface given here.
        engine.onSurfaceChanged(engine.surfaceHolder, 0, 320, 480)
        engine.awaitBackground(7)
        assertEquals(320 to 480, engine.backgroundBitmap!!.width to engine.backgroundBitmap!!.height)
        assertEquals(background(7), engine.backgroundBitmap!!.getPixel(0, 0))

        // The code is changed on the stored place object, so the engine sees 11 only once it reads
        // the place again after the broadcast.
        location.weatherData.currentCondition.conditionId = 11
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(LiveWallpaperBroadcastReceiver.getUpdateAction(context)))
        engine.awaitBackground(11)
        assertEquals(background(11), engine.backgroundBitmap!!.getPixel(0, 0))
    }
}
