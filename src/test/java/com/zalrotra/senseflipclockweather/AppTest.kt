package com.zalrotra.senseflipclockweather

import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun applicationFromTheManifestStartsHilt() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        assertTrue(app is App)
        app as App
        assertNotNull(app.generatedComponent())
        assertNotNull(app.workerFactory)
        assertNotNull(app.workManagerConfiguration.workerFactory)
    }
}
