package com.zalrotra.senseflipclockweather

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/** The app's Application: Hilt's root, and WorkManager with Hilt's worker factory. */
@HiltAndroidApp(Application::class)
class App : Hilt_App(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()
}
