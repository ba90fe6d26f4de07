package com.cyvabex.player

import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import com.cyvabex.StandInRule
import com.cyvabex.click
import com.cyvabex.security.ParentalControlManager
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class PlayerScreenTest {
    @get:Rule val standIn = StandInRule { remoteConfig["latest_version_code"] = "1" }

    private val user get() = "users_by_device/${standIn.deviceId}"

    @Before
    fun signIn() {
        standIn.signInWithCatalogue()
        standIn.useExoPlayerForVod()
    }

    /** Tv Vivo on home: a category, then one of its channels, which opens full screen. */
    private fun watchChannel(category: String, channel: String) {
        standIn.launch()
        standIn.node(category).click()
        standIn.node(channel).click()
    }

    private fun count(line: String) = standIn.backend.requestLog.count { it.startsWith(line) }

    private fun played(path: String) = standIn.waitFor { standIn.requested("GET $path 200") }

    @Test
    fun liveChannelIsSniffedPlayedAndZapsThroughItsCategory() {
        watchChannel("Eventos Deportivos", "Liga MX #10: América vs Chivas 20:00")
        // HEAD answers HLS, so the engine gets the bare live URL plus .m3u8.
        played("/live/cliente/cliente123/103.m3u8")
        assertTrue(standIn.requested("HEAD /live/cliente/cliente123/103 200"))
        standIn.waitFor { standIn.backend.document("$user/history/103") != null }
        // Category 3 by name (the route carries it after the title, whose '#' is encoded):
        // Champions, Deportes Total HD, Fórmula 1, Liga MX. Up is CH+, and after the last channel
        // comes the first.
        standIn.press(KEYCODE_DPAD_UP)
        played("/live/cliente/cliente123/104.m3u8")
        // A stream that never starts counts six stalled ticks, then it is resolved and loaded again.
        val heads = count("HEAD /live/cliente/cliente123/104 200")
        standIn.waitFor { count("HEAD /live/cliente/cliente123/104 200") > heads }
    }

    @Test
    fun centreOpensTheChannelListAndALongPressStoresTheFavourite() {
        watchChannel("Eventos Deportivos", "Liga MX #10: América vs Chivas 20:00")
        played("/live/cliente/cliente123/103.m3u8")
        standIn.press(KEYCODE_DPAD_CENTER)
        // The list opens on the channel's category, where the multi-category channel is listed too.
        standIn.waitFor { standIn.shown("Eventos Deportivos") && standIn.shown("Deportes Total HD") }
        standIn.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        played("/live/cliente/cliente123/102.m3u8")
        standIn.waitFor { !standIn.shown("Eventos Deportivos") }
        // Held down: the key repeats before it is released.
        listOf(0, 1).forEach { standIn.key(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KEYCODE_DPAD_CENTER, it)) }
        standIn.key(KeyEvent(KeyEvent.ACTION_UP, KEYCODE_DPAD_CENTER))
        standIn.node("Añadido a Favoritos ❤️")
        standIn.waitFor { standIn.backend.document("$user/favorites/102") != null }
    }

    @Test
    fun liveChannelThatCannotPlayShowsTheErrorScreenAfterItsRetries() {
        ParentalControlManager(standIn.prefs).setMasterUnlocked(true)
        watchChannel("Adultos +18", "Cine Nocturno")
        // HEAD answers MPEG-TS, so no .m3u8 is added.
        standIn.node("Siguiente Canal")
        standIn.node("Reintentar")
        // At least the first load and its three retries (the home's preview asked too).
        assertTrue(count("GET /live/cliente/cliente123/106 ") >= 4)
    }

    @Test
    fun aMovieLeftPastThirtySecondsIsResumedFromWatchNext() {
        standIn.launch("cyvabex://player/movie_201")
        played("/movie/cliente/cliente123/201.mp4")
        standIn.watch(31)
        // The first key shows the controls: the title, where it stands and how long it is.
        standIn.press(KEYCODE_DPAD_CENTER)
        standIn.node("El Último Guardián")
        standIn.node("00:40")
        standIn.back()
        standIn.back()
        standIn.waitFor { standIn.backend.document("$user/watch_progress/movie_201") != null }
        val saved = standIn.backend.document("$user/watch_progress/movie_201")!!
        assertEquals(listOf("MOVIE", 40_000L), listOf(saved["type"], saved["duration"]))
        assertTrue(saved["position"] as Long > 30_000)
        standIn.launch("cyvabex://player/movie_201")
        standIn.waitFor { ShadowToast.showedToast("Reanudando...") }
        assertEquals(2, count("GET /movie/cliente/cliente123/201.mp4"))
        // The viewer leaves the player for home.
        standIn.back()
        standIn.waitForHome()
    }

    @Test
    fun aMovieThatCannotBeFetchedLeavesToItsDetailsAfterItsRetries() {
        standIn.launch()
        standIn.menu("Cine")
        standIn.node("El Último Guardián", last = true).click()
        standIn.node("Director: Ana Ruiz")
        standIn.backend.available = false
        standIn.node("Reproducir").click()
        // Three reloads, then a toast and back.
        standIn.waitFor { ShadowToast.showedToast("Contenido temporalmente no disponible") }
        // At least the first load and three reloads (ExoPlayer retries each one too).
        assertTrue(count("GET /movie/cliente/cliente123/201.mp4") >= 4)
        standIn.node("Director: Ana Ruiz")
    }

    @Test
    fun remoteShowsTheControlsAndTheSettingsOverlayChangesTheResizeModeAndEpisode() {
        standIn.launch("cyvabex://player/series_301?episodeId=3011")
        played("/series/cliente/cliente123/3011.mp4")
        // Hidden controls: Right seeks ten seconds and shows them, with focus on play/pause.
        standIn.press(KEYCODE_DPAD_RIGHT)
        standIn.node("El comienzo")
        standIn.node("00:10")
        standIn.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        standIn.node("Formato de Pantalla")
        standIn.press(KEYCODE_DPAD_CENTER)
        standIn.node("Llenar")
        // The episode picker opens on the next episode.
        standIn.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        standIn.waitForFocus("La tormenta")
        // The server goes down once it has sent the episode list, so the episode's file fails until
        // the player gives up (four tries); the app's retry, served again, starts the episode from
        // its start and not from where the first one was.
        val lists = { count("GET /player_api.php?username=cliente&password=cliente123&action=get_series_info") }
        val before = lists()
        thread(isDaemon = true) { while (lists() == before) Thread.sleep(1); standIn.backend.available = false }
        standIn.press(KEYCODE_DPAD_CENTER)
        standIn.waitFor { count("GET /series/cliente/cliente123/3012.mp4 503") >= 4 }
        standIn.backend.available = true
        played("/series/cliente/cliente123/3012.mp4")
        standIn.back()
        standIn.waitFor { !standIn.shown("Formato de Pantalla") }
        assertFalse(standIn.shown("Tv Vivo"))
        standIn.watch(2)
        standIn.node("00:0", substring = true)
    }

    @Test
    fun anEpisodeThatEndsMovesOnAndTheNextOneLeftIsSavedAndShownInHistorial() {
        standIn.launch("cyvabex://player/series_301?episodeId=3011")
        played("/series/cliente/cliente123/3011.mp4")
        standIn.node("Siguiente episodio")
        standIn.node("2. La tormenta")
        played("/series/cliente/cliente123/3012.mp4")
        standIn.watch(31)
        standIn.back()
        val path = "$user/watch_progress/series_301"
        standIn.waitFor { standIn.backend.document(path)?.get("episodeId") == "3012" }
        val saved = standIn.backend.document(path)!!
        assertEquals(listOf("SERIES", 40_000L), listOf(saved["type"], saved["duration"]))
        assertTrue(saved["position"] as Long > 30_000)
        standIn.menu("Historial")
        standIn.described("Los Guardianes del Valle")
    }
}
