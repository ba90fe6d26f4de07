package com.cyvabex.details

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.cyvabex.StandInRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MovieDetailsTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private lateinit var app: AppRoutes

    @Before fun openMovie() {
        standIn.signIn("cliente", "cliente123")
        app = AppRoutes(compose)
        app.open("details/201")
    }

    @After fun close() = app.scenario.close()

    @Test
    fun showsTheMovieAndPlaysItFromTheFocusedPlayButton() {
        app.node("Un guardabosques protege el valle de una banda de contrabandistas.")
        app.node("El Último Guardián")
        app.node("Director: Ana Ruiz")
        app.waitForFocus(hasText("Reproducir"))
        app.press("centre")
        app.waitFor { app.playerArgument("vodId") != null }
        assertEquals("201" to "El Último Guardián", app.playerArgument("vodId") to app.playerArgument("videoTitle"))
    }

    @Test
    fun favouriteButtonStoresTheMovie() {
        val favourite = "users_by_device/${standIn.deviceId}/favorites/201"
        app.waitForFocus(hasText("Reproducir"))
        app.press("right", "centre")
        app.waitFor { standIn.backend.document(favourite)?.get("type") == "movie" }
        app.press("centre")
        app.waitFor { standIn.backend.document(favourite) == null }
    }

    @Test
    fun aRecommendationFromTheSameCategoryOpensInPlace() {
        app.node("También te puede gustar")
        app.waitForFocus(hasText("Reproducir"))
        app.press("down", "centre")
        app.node("Una detective sigue la pista de un ladrón de arte por tres países.")
        app.waitForFocus(hasText("Reproducir"))
        app.press("centre")
        app.waitFor { app.playerArgument("vodId") == "203" }
    }
}
