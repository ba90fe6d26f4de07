package com.cyvabex.details

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.cyvabex.StandInRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class SeriesDetailsTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private lateinit var app: AppRoutes

    @Before fun openApp() {
        standIn.signIn("cliente", "cliente123")
        app = AppRoutes(compose)
    }

    @After fun close() = app.scenario.close()

    @Test
    fun seasonsOpenOneAtATimeAndAnEpisodePlays() {
        app.open("series_details/301")
        assertTrue(app.node("Temporada 1").getUnclippedBoundsInRoot().top < app.node("Temporada 2").getUnclippedBoundsInRoot().top)
        assertFalse(app.shown("El comienzo"))
        // Focus starts on the favourite button: down to season 1 and open it.
        app.waitForFocus(hasContentDescription("Marcar como favorito"))
        app.press("down", "centre")
        app.node("El comienzo")
        // Past its two episodes to season 2: opening it closes season 1.
        app.press("down", "down", "down", "centre")
        app.waitFor { app.shown("El regreso") && !app.shown("El comienzo") }
        app.press("down", "centre")
        app.waitFor { app.playerArgument("episodeId") != null }
        assertEquals(listOf("301", "3021", "El regreso"), listOf("seriesId", "episodeId", "videoTitle").map { app.playerArgument(it) })
    }

    @Test
    fun aSeriesTheServerDoesNotKnowShowsTheError() {
        app.open("series_details/999")
        app.node("No se pudo cargar la serie.")
    }
}
