/*
 * Builds weather animations with WeatherAnimationHelper.createAnimation, checks the layers
 * produced, then drives LwAnimationEngine frame by frame. Condition 1 yields a background, one
 * cloud and one planet with bitmaps, and each engine update moves the cloud by its speed. A
 * condition with no definitions yields an empty background, null cloud and planet lists, and no
 * layers.
 */
package com.zalrotra.animations

import android.content.Context
import com.zalrotra.utilities.Prefs
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import net.elrilin.weather.animation.LwAnimationEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class WeatherAnimationTest {
    @get:Rule
    val hilt = HiltAndroidRule(this)

    @Inject lateinit var context: Context
    @Inject lateinit var prefs: Prefs

    @Before
    fun setUp() = hilt.inject()

    @Test
    fun clearDayBuildsItsLayersAndAdvancesThemFrameByFrame() {
        val animation = WeatherAnimationHelper.createAnimation(
            context, prefs, context.packageName, 1, false, 10f, 1, false, 1080, 1920)

        assertEquals("bg_d_clear_port.jpg", animation.background)
        // single() fails unless there is exactly one cloud, and the !! operators fail on a null
        // list or entry.
        val cloud = animation.clouds!!.single()!!
        assertNotNull(cloud.bitmap)
        val sun = animation.planets!!.single()
        assertNotNull(sun.planetBitmap)
        // a zero range leaves the sun where its x and y keys put it
        assertEquals(sun.side, sun.positionX)

        val engine = LwAnimationEngine(context, null, context.packageName)
        engine.setAnimation(animation)
        // The start position is taken after setAnimation, so two updates should move the cloud by
        // exactly 2 × speed. A speed of 1.5, for example, gives start + 3.
        val start = cloud.positionX
        engine.update()
        engine.update()
        assertEquals(start + 2 * cloud.speed, cloud.positionX, 0.001f)
        // A positive speed shows the cloud really moved, since a speed of 0 would also pass the
        // equality above.
        assertTrue(cloud.speed > 0)
    }

    @Test
    fun conditionWithoutDefinitionsHasNoLayers() {
        // rain (code 12) has no definitions among the app's resources
        val animation = WeatherAnimationHelper.createAnimation(
            context, prefs, context.packageName, 12, false, 0f, 0, true, 1080, 1920)

        // Background is an empty string and the cloud and planet lists are null, but layers is a
        // non-null empty list.
        assertEquals("", animation.background)
        assertNull(animation.clouds)
        assertNull(animation.planets)
        assertTrue(animation.layers.isEmpty())
    }
}
