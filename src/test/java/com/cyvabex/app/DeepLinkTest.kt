package com.cyvabex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.cyvabex.StandInRule
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.settings.SignedInCatalogue
import com.cyvabex.ui.MainActivity
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app's own routes: a movie chosen on home plays from its details, and Watch Next rows open
 * the app with cyvabex://player/<contentId>; the movie then plays.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class DeepLinkTest {
    private val standIn = StandInRule()
    private val compose = createEmptyComposeRule()
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(SignedInCatalogue(standIn)).around(compose)
    private val prefs get() = standIn.app.getSharedPreferences("cyvabex_prefs", Context.MODE_PRIVATE)

    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() {
        scenario?.close()
    }

    private fun played(path: String) = standIn.backend.requestLog.any { path in it }

    private fun node(text: String, last: Boolean = false) = standIn.node(compose, text, last)

    @Test
    fun aMovieChosenOnHomePlaysFromItsDetails() {
        CategoryPreferencesRepository(prefs).vodPlayerEngine = "EXOPLAYER"
        scenario = ActivityScenario.launch(MainActivity::class.java)
        node("Noticias")
        node("Cine").performClick()
        node("El Último Guardián", last = true).performClick()
        node("Director: Ana Ruiz")
        node("Reproducir").performClick()
        standIn.waitFor(compose) { played("/movie/cliente/cliente123/201.mp4") }
    }

    @Test
    fun movieDeepLinkPlaysThatMovie() {
        CategoryPreferencesRepository(prefs).vodPlayerEngine = "EXOPLAYER"
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("cyvabex://player/movie_202"), standIn.app, MainActivity::class.java)
        scenario = ActivityScenario.launch(link)
        standIn.waitFor(compose) { played("/movie/cliente/cliente123/202.mkv") }
    }
}
