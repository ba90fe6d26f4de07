/*
 * Drives a movie's and a series' details screen on a 960 by 540 landscape screen with D-pad
 * presses, as a remote would. Each @Before signs in with a catalogue and launches the app before
 * any key is sent. Results are checked through the server's request log (which file was fetched)
 * and the documents it stores (favourites). A latest_version_code of "1" is the value under which
 * HomeScreenTest expects no update offer, so no dialog takes focus from the details.
 */
package com.cyvabex.details

import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import com.cyvabex.StandInRule
import com.cyvabex.click
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A movie's details, opened from its card on Cine, as a signed-in user does. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MovieDetailsTest {
    /**
     * Remote config is set before the app starts, so the app reads it on launch.
     */
    @get:Rule val standIn = StandInRule { remoteConfig["latest_version_code"] = "1" }

    @Before fun openMovie() {
        standIn.signInWithCatalogue()
        standIn.useExoPlayerForVod()
        standIn.launch()
        standIn.menu("Cine")
        // The title is matched more than once on Cine; last = true picks the final match.
        standIn.node("El Último Guardián", last = true).click()
        standIn.waitForFocus("Reproducir")
        // Once home has gone, as a viewer would wait.
        standIn.waitFor { !standIn.shown("Recién Agregado") }
    }

    @Test
    fun showsTheMovieAndPlaysItFromTheFocusedPlayButton() {
        standIn.node("Un guardabosques protege el valle de una banda de contrabandistas.")
        standIn.node("Director: Ana Ruiz")
        standIn.press(KEYCODE_DPAD_CENTER)
        // Movie files are fetched as /movie/<user>/<password>/<id>.mp4; 201 is this movie's id,
        // the same id the favourite document uses.
        standIn.waitFor { standIn.requested("GET /movie/cliente/cliente123/201.mp4 200") }
    }

    @Test
    fun favouriteButtonStoresTheMovie() {
        // The favourite is stored per device under the media id, so 201 here is the movie opened
        // above.
        val favourite = "users_by_device/${standIn.deviceId}/favorites/201"
        // Right moves focus from Reproducir to the favourite button, and centre presses it.
        standIn.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        standIn.waitFor { standIn.backend.document(favourite)?.get("type") == "movie" }
        standIn.press(KEYCODE_DPAD_CENTER)
        // A second press on the same button deletes the document, so the favourite toggles.
        standIn.waitFor { standIn.backend.document(favourite) == null }
    }

    @Test
    fun aRecommendationFromTheSameCategoryOpensInPlace() {
        standIn.node("También te puede gustar")
        // Down leaves the button row for the first recommendation; its plot and file 203 show the
        // details screen now holds the other movie.
        standIn.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        standIn.node("Una detective sigue la pista de un ladrón de arte por tres países.")
        standIn.waitForFocus("Reproducir")
        standIn.press(KEYCODE_DPAD_CENTER)
        standIn.waitFor { standIn.requested("GET /movie/cliente/cliente123/203.mp4 200") }
    }
}

/** A series' details, opened from its card on Series. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class SeriesDetailsTest {
    /**
     * The remote config matches MovieDetailsTest, for the same reason.
     */
    @get:Rule val standIn = StandInRule { remoteConfig["latest_version_code"] = "1" }

    @Before fun openSeries() {
        standIn.signInWithCatalogue()
        standIn.useExoPlayerForVod()
        standIn.launch()
        standIn.menu("Series")
    }

    @Test
    fun seasonsOpenOneAtATimeAndAnEpisodePlays() {
        standIn.node("Los Guardianes del Valle").click()
        // Seasons are stacked vertically, season 1 above season 2.
        assertTrue(standIn.node("Temporada 1").positionInRoot.y < standIn.node("Temporada 2").positionInRoot.y)
        // No episode title shows before a season is opened.
        assertFalse(standIn.shown("El comienzo"))
        // Focus starts on the favourite button: down to season 1 and open it.
        standIn.waitForFocus("Marcar como favorito")
        standIn.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        standIn.node("El comienzo")
        // Past its two episodes to season 2: opening it closes season 1.
        standIn.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        standIn.waitFor { standIn.shown("El regreso") && !standIn.shown("El comienzo") }
        // Down from the season 2 header reaches its first episode, whose file is 3021.
        standIn.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        standIn.waitFor { standIn.requested("GET /series/cliente/cliente123/3021.mp4 200") }
    }

    @Test
    fun aSeriesTheServerCannotServeShowsTheError() {
        // The card is looked up while the server still answers, so only the details request meets
        // the outage.
        val card = standIn.node("Los Guardianes del Valle")
        standIn.backend.available = false
        card.click()
        // The error text replaces the details when the series cannot be fetched.
        standIn.node("No se pudo cargar la serie.")
    }
}
