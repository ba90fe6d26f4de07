/*
 * Turns Karaoke on through its preference, launches and opens the panel from the side menu, then
 * drives its search and queue. One test types into the song search; one adds, removes and clears
 * queued songs; one plays the queue and follows it to the next song. Songs are played as movie
 * files, so playback is checked by which movie file the server was asked for.
 */
package com.cyvabex.karaoke

import com.cyvabex.StandInRule
import com.cyvabex.click
import com.cyvabex.type
import com.cyvabex.data.repository.CategoryPreferencesRepository
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class KaraokePanelTest {
    @get:Rule val standIn = StandInRule { remoteConfig["latest_version_code"] = "1" }

    /** Karaoke switched on in Ajustes, then its entry in the side menu. */
    @Before
    fun showPanel() {
        standIn.signInWithCatalogue()
        standIn.useExoPlayerForVod()
        // The preference is written before launch, so the entry is in the menu.
        CategoryPreferencesRepository(standIn.prefs).isKaraokeEnabled = true
        standIn.launch()
        standIn.menu("Karaoke")
        // Waiting for a song means the list has loaded before any test acts.
        standIn.node("La Bamba (Karaoke)")
    }

    @Test
    fun searchAsYouTypeFiltersTheSongs() {
        // Typing into the search narrows the list to matching titles.
        standIn.node("Buscar canción").type("bam")
        standIn.waitFor { !standIn.shown("Cielito Lindo (Karaoke)") }
        standIn.node("La Bamba (Karaoke)")

        // Typing adds to what is already there: the message quotes "bamxyz", not "xyz".
        standIn.node("Buscar canción").type("xyz")
        standIn.node("No se encontraron resultados para \"bamxyz\"")
    }

    @Test
    fun songsAreQueuedRemovedAndCleared() {
        standIn.node("Cielito Lindo (Karaoke)").click()
        standIn.node("La Bamba (Karaoke)").click()
        // The header counts the queued songs.
        standIn.node("Cola (2)")

        // The first queued song is the next one; pressing it in the queue removes it.
        standIn.node("1.").click()
        standIn.node("Cola (1)")

        standIn.node("Vaciar cola").click()
        // Clearing empties the queue at once.
        standIn.node("Cola (0)")
    }

    @Test
    fun theQueuePlaysInOrderAndMovesOnWhenASongEnds() {
        standIn.node("La Bamba (Karaoke)").click()
        standIn.node("Cielito Lindo (Karaoke)").click()
        standIn.node("Reproducir cola").click()
        // La Bamba was queued first, so its file, 252, plays first.
        standIn.waitFor { standIn.requested("GET /movie/cliente/cliente123/252.mp4 200") }
        // The next song is announced when the first ends, then played.
        standIn.node("2. Cielito Lindo (Karaoke)")
        // Cielito Lindo's file, 251, follows.
        standIn.waitFor { standIn.requested("GET /movie/cliente/cliente123/251.mp4 200") }
    }
}
