package com.cyvabex.history

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.cyvabex.StandInRule
import com.cyvabex.details.AppRoutes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class HistoryScreenTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private lateinit var app: AppRoutes

    private fun progressDoc(id: String) = "users_by_device/${standIn.deviceId}/watch_progress/$id"
    private fun card(title: String) = compose.onAllNodes(hasContentDescription(title))
        .also { cards -> app.waitFor { cards.fetchSemanticsNodes().isNotEmpty() } }.onFirst()

    /** What the player saves while playing (two movies and a channel), then Historial. */
    @Before fun openHistory() {
        standIn.signIn("cliente", "cliente123")
        fun save(id: String, type: String, title: String, position: Long, duration: Long, lastWatched: Long) =
            standIn.backend.putDocument(progressDoc(id), mapOf("contentId" to id, "type" to type, "title" to title,
                "posterUrl" to "", "position" to position, "duration" to duration, "lastWatched" to lastWatched))
        save("movie_203", "MOVIE", "Persecución Final", 600_000, 7_440_000, 1_000)
        save("movie_201", "MOVIE", "El Último Guardián", 3_360_000, 6_720_000, 2_000)
        save("live_101", "LIVE", "Noticias 24 Horas", 0, 0, 3_000)
        standIn.backend.putDocument("users_by_device/${standIn.deviceId}/favorites/201", mapOf("mediaId" to "201", "mediaName" to "El Último Guardián", "type" to "movie"))
        app = AppRoutes(compose)
        app.waitForHome()
        app.menu("Historial")
        app.node("Películas Vistas")
    }

    @After fun close() = app.scenario.close()

    @Test
    fun savedProgressShowsAsContinueWatchingAndAClickResumesIt() {
        app.node("Canales Recientes")
        // Newest first, rating and favourite mark from the catalogue, the bar at position / duration.
        assertTrue(card("El Último Guardián").getUnclippedBoundsInRoot().left < card("Persecución Final").getUnclippedBoundsInRoot().left)
        app.node("7.8")
        assertEquals(1, compose.onAllNodes(hasContentDescription("Favorite"), useUnmergedTree = true).fetchSemanticsNodes().size)
        val half = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo(0.5f, 0f..1f))
        assertEquals(1, compose.onAllNodes(half, useUnmergedTree = true).fetchSemanticsNodes().size)
        card("El Último Guardián").performClick()
        app.waitFor { app.playerArgument("vodId") != null }
        assertEquals("201" to "El Último Guardián", app.playerArgument("vodId") to app.playerArgument("videoTitle"))
    }

    @Test
    fun clearingAfterConfirmingDeletesTheProgress() {
        app.node("Borrar Historial").performClick()
        app.node("¿Borrar historial?")
        app.node("Borrar").performClick()
        app.node("No hay historial de reproducción.")
        assertNull(standIn.backend.document(progressDoc("movie_201")))
        assertNull(standIn.backend.document(progressDoc("live_101")))
    }
}
