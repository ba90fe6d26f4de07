/*
 * Hands WorkManager a configuration built around the Hilt worker factory, so workers can receive
 * injected dependencies; Hilt sets that factory during super.onCreate, and reading the
 * configuration before then would hit an uninitialized lateinit.
 */
package com.cyvabex

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * Application class with Hilt and WorkManager support.
 */
@HiltAndroidApp(Application::class)
class MainApplication : Hilt_MainApplication(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory

    override fun onCreate() {
        super.onCreate()
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
}
