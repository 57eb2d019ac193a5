package com.zalrotra.senseflipclockweather

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import com.google.firebase.FirebaseApp
import javax.inject.Inject

/**
 * The app's Application: Hilt's root, WorkManager with Hilt's worker factory, and Firebase started
 * from the project values in the resources (the library's start-up provider is not merged in here).
 */
@HiltAndroidApp(Application::class)
class App : Hilt_App(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()
}
