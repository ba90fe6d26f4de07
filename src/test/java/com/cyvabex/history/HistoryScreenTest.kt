/*
 * Seeds the server with what the player would save (two movies and a live channel, each with
 * position, duration and lastWatched), plus one favourite, then opens Historial. One test checks
 * how the saved progress is shown and that a click resumes the movie. The other clears the history
 * through its confirmation dialog and checks that the stored progress documents are deleted.
 * Documents are put in before launch, so the screen reads them when it opens.
 */
package com.cyvabex.history

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.cyvabex.StandInRule
import com.cyvabex.click
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class HistoryScreenTest {
    @get:Rule val standIn = StandInRule { remoteConfig["latest_version_code"] = "1" }
    /**
     * Progress is stored per device under a content id made of the type and the id, such as
     * movie_201.
     */
    private fun progressDoc(id: String) = "users_by_device/${standIn.deviceId}/watch_progress/$id"
    /**
     * Cards are found by their description, not by visible text.
     */
    private fun card(title: String) = standIn.described(title)

    /** What the player saves while playing (two movies and a channel), then Historial. */
    @Before fun openHistory() {
        standIn.signIn("cliente", "cliente123")
        standIn.useExoPlayerForVod()
        fun save(id: String, type: String, title: String, position: Long, duration: Long, lastWatched: Long) =
            standIn.backend.putDocument(progressDoc(id), mapOf("contentId" to id, "type" to type, "title" to title,
                "posterUrl" to "", "position" to position, "duration" to duration, "lastWatched" to lastWatched))
        // lastWatched 2 000 for 201 against 1 000 for 203 makes 201 the newer one, so its card
        // comes first.
        save("movie_203", "MOVIE", "Persecución Final", 6_000, 40_000, 1_000)
        // 20 000 of 40 000 gives 0.5, the only bar at that value; 203's 6 000 of 40 000 gives
        // 0.15.
        save("movie_201", "MOVIE", "El Último Guardián", 20_000, 40_000, 2_000)
        save("live_101", "LIVE", "Noticias 24 Horas", 0, 0, 3_000)
        // Only 201 is a favourite, so exactly one card carries the favourite mark.
        standIn.backend.putDocument("users_by_device/${standIn.deviceId}/favorites/201", mapOf("mediaId" to "201", "mediaName" to "El Último Guardián", "type" to "movie"))
        standIn.launch()
        standIn.menu("Historial")
        // Waiting for the movies heading means the screen has loaded before any test acts.
        standIn.node("Películas Vistas")
    }

    @Test
    fun savedProgressShowsAsContinueWatchingAndAClickResumesIt() {
        standIn.node("Canales Recientes")
        // Newest first, rating and favourite mark from the catalogue, the bar at position / duration.
        assertTrue(card("El Último Guardián").positionInRoot.x < card("Persecución Final").positionInRoot.x)
        standIn.node("7.8")
        // Unmerged semantics expose each child's content description and progress range, which
        // merged card nodes would combine.
        val unmerged = standIn.nodes(merged = false)
        assertEquals(1, unmerged.count { "Favorite" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() })
        assertEquals(1, unmerged.count { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.current == 0.5f })
        card("El Último Guardián").click()
        standIn.waitFor { standIn.requested("GET /movie/cliente/cliente123/201.mp4 200") }
        // The toast shows playback resumed from the saved 20 s rather than from the start.
        standIn.waitFor { ShadowToast.showedToast("Reanudando...") }
    }

    @Test
    fun clearingAfterConfirmingDeletesTheProgress() {
        standIn.node("Borrar Historial").click()
        standIn.node("¿Borrar historial?")
        // Nothing is deleted until the dialog's Borrar is pressed.
        standIn.node("Borrar").click()
        standIn.node("No hay historial de reproducción.")
        assertNull(standIn.backend.document(progressDoc("movie_201")))
        // A live entry is deleted as well as the movies.
        assertNull(standIn.backend.document(progressDoc("live_101")))
    }
}
