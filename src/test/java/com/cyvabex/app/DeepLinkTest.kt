package com.cyvabex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import com.cyvabex.StandInRule
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.settings.SignedInCatalogue
import com.cyvabex.ui.MainActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Watch Next rows open the app with cyvabex://player/<contentId>; the movie then plays.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val standIn = StandInRule()
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(SignedInCatalogue(standIn))

    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() {
        scenario?.close()
    }

    @Test
    fun movieDeepLinkPlaysThatMovie() {
        val prefs = standIn.app.getSharedPreferences("cyvabex_prefs", Context.MODE_PRIVATE)
        CategoryPreferencesRepository(prefs).vodPlayerEngine = "EXOPLAYER"
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("cyvabex://player/movie_202"), standIn.app, MainActivity::class.java)
        scenario = ActivityScenario.launch(link)
        // The player keeps the main looper busy while it plays, so the test steps the looper itself.
        val requested = (1..120).any {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(100)
            standIn.backend.requestLog.any { "/movie/cliente/cliente123/202.mkv" in it }
        }
        assertTrue(requested)
    }
}
