package com.cyvabex.settings

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.cyvabex.MainApplication
import com.cyvabex.StandInRule
import com.cyvabex.ui.MainActivity
import com.cyvabex.ui.theme.TvMaterialTheme
import com.cyvabex.workers.ContentSyncWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource

/** A device signed in as the stand-in's "cliente" whose catalogue the sync worker has filled. */
class SignedInCatalogue(private val standIn: StandInRule) : ExternalResource() {
    override fun before() {
        standIn.signIn("cliente", "cliente123")
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        val worker = TestListenableWorkerBuilder.from(app, ContentSyncWorker::class.java).setWorkerFactory(app.workerFactory).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
    }
}

/** The app's activity (Hilt's view models) showing [content] in place of its own screens. */
fun launchWith(content: @Composable () -> Unit): ActivityScenario<MainActivity> =
    ActivityScenario.launch(MainActivity::class.java).onActivity { it.setContent { TvMaterialTheme(content) } }
