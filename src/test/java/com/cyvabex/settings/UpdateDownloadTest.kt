package com.cyvabex.settings

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.cyvabex.StandInRule
import com.cyvabex.ui.MainActivity
import com.cyvabex.ui.settings.UpdateDownloadDialog
import com.cyvabex.ui.settings.downloadUpdate
import java.io.File
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateDownloadTest {
    private val standIn = StandInRule()
    private val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @After
    fun close() {
        scenario?.close()
    }

    @Test
    fun progressRisesTo100() {
        val file = File(standIn.app.cacheDir, "update.apk")
        val progress = runBlocking { downloadUpdate("${standIn.backend.baseUrl}/files/update.apk", file).toList() }

        assertEquals(0, progress.first())
        assertEquals(100, progress.last())
        assertEquals(progress.sorted(), progress)
        assertTrue(progress.size > 2)
    }

    @Test
    fun aMissingFileEndsWithMinusOneAndItsOkButtonClosesTheDialog() {
        var dismissed = false
        scenario = launchWith {
            UpdateDownloadDialog(url = "${standIn.backend.baseUrl}/files/missing.apk", onDismiss = { dismissed = true })
        }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("OK")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("No se pudo descargar la actualización.").assertExists()

        compose.onNodeWithText("OK").performClick()
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); dismissed }
        assertNull(shadowOf(standIn.app as Application).nextStartedActivity)
    }
}
