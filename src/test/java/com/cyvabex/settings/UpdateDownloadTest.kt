package com.cyvabex.settings

import com.cyvabex.StandInRule
import com.cyvabex.ui.settings.downloadUpdate
import java.io.File
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateDownloadTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun progressRisesTo100() {
        val file = File(standIn.app.cacheDir, "update.apk")
        val progress = runBlocking { downloadUpdate("${standIn.backend.baseUrl}/files/update.apk", file).toList() }

        assertEquals(0, progress.first())
        assertEquals(100, progress.last())
        // A list equal to its sorted copy never decreases, although it may repeat a value.
        assertEquals(progress.sorted(), progress)
        assertTrue(progress.size > 2)
    }
}
