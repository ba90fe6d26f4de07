package com.cyvabex.player

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyPress
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.ui.PlayerView
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ActivityScenario
import com.cyvabex.StandInRule
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.settings.SignedInCatalogue
import com.cyvabex.settings.launchWith
import com.cyvabex.ui.MainActivity
import com.cyvabex.ui.history.HistoryScreen
import com.cyvabex.ui.player.PlayerScreen
import com.cyvabex.ui.player.PlayerViewModel
import com.cyvabex.ui.player.ProgressTracker
import com.cyvabex.ui.player.engine.VideoPlayerEngine
import com.cyvabex.ui.player.model.VideoResizeMode
import com.cyvabex.ui.theme.TvMaterialTheme
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class PlayerScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val catalogue = SignedInCatalogue(standIn)

    @get:Rule(order = 2)
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var nav: NavHostController
    private var model: PlayerViewModel? = null
    private var playerView: PlayerView? = null
    private val vm get() = model!!
    private val base get() = standIn.backend.baseUrl

    /** The app's player route (its arguments as MainActivity declares them), opened on [route]. */
    private fun play(route: String) {
        scenario = launchWith {
            val controller = rememberNavController().also { nav = it }
            NavHost(controller, startDestination = "start") {
                composable("start") {}
                composable(
                    "player?streamId={streamId}&vodId={vodId}&seriesId={seriesId}&episodeId={episodeId}&videoTitle={videoTitle}&categoryId={categoryId}&karaokeIds={karaokeIds}",
                    arguments = listOf("streamId", "vodId", "episodeId", "videoTitle", "categoryId", "karaokeIds").map {
                        navArgument(it) { type = NavType.StringType; nullable = true }
                    } + navArgument("seriesId") { type = NavType.IntType; defaultValue = -1 }
                ) {
                    PlayerScreen(controller, { playerView = it }, hiltViewModel<PlayerViewModel>().also { model = it })
                }
            }
            LaunchedEffect(Unit) { controller.navigate(route) }
        }
        waitFor { model != null }
    }

    /** VOD's default engine is VLC, whose native library cannot load here. */
    private fun useExoPlayerForVod() {
        CategoryPreferencesRepository(standIn.app.getSharedPreferences("cyvabex_prefs", 0)).vodPlayerEngine = "EXOPLAYER"
    }

    @After
    fun close() {
        scenario?.close()
    }

    private fun waitFor(condition: () -> Boolean) = standIn.waitFor(compose, condition)

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun key(code: Int, action: Int = ACTION_DOWN, repeat: Int = 0) {
        compose.onRoot().performKeyPress(KeyEvent(android.view.KeyEvent(0L, 0L, action, code, repeat)))
        compose.waitForIdle()
    }

    private fun press(code: Int) {
        key(code)
        key(code, ACTION_UP)
    }

    private fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    private fun focused(text: String) =
        compose.onAllNodes(isFocused() and hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun requested(line: String) = standIn.backend.requestLog.any { it == line }

    @Test
    fun liveChannelIsSniffedPlayedAndZapsThroughItsCategory() {
        play("player?streamId=102&categoryId=3")
        // HEAD answers HLS, so the engine gets the bare live URL plus .m3u8.
        waitFor { vm.videoUrl.value == "$base/live/cliente/cliente123/102.m3u8" }
        assertTrue(requested("HEAD /live/cliente/cliente123/102 200"))
        waitFor { requested("GET /live/cliente/cliente123/102.m3u8 200") }
        assertNotNull(standIn.backend.document("users_by_device/${standIn.deviceId}/history/102"))
        // Category 3 by name: Champions, Deportes Total HD (2,3), Fórmula 1, Liga MX. Up is CH+.
        press(KEYCODE_DPAD_UP)
        waitFor { shown("Fórmula 1 Gran Premio 9:30 pm") }
        waitFor { vm.videoUrl.value == "$base/live/cliente/cliente123/105.m3u8" }
        // A stream that never starts counts six stalled ticks, then it is resolved and loaded again.
        val heads = standIn.backend.requestLog.count { it == "HEAD /live/cliente/cliente123/105 200" }
        waitFor { standIn.backend.requestLog.count { it == "HEAD /live/cliente/cliente123/105 200" } > heads }
    }

    @Test
    fun centreOpensTheChannelListAndALongPressStoresTheFavourite() {
        play("player?streamId=103&categoryId=3")
        waitFor { vm.videoUrl.value != null }
        press(KEYCODE_DPAD_CENTER)
        // The list opens on the channel's category, where the multi-category channel is listed too.
        waitFor { shown("Eventos Deportivos") && shown("Deportes Total HD") }
        press(KEYCODE_DPAD_DOWN)
        press(KEYCODE_DPAD_CENTER)
        waitFor { vm.videoUrl.value == "$base/live/cliente/cliente123/102.m3u8" }
        waitFor { !shown("Eventos Deportivos") }
        key(KEYCODE_DPAD_CENTER)
        key(KEYCODE_DPAD_CENTER, repeat = 1)
        key(KEYCODE_DPAD_CENTER, ACTION_UP)
        waitFor { shown("Añadido a Favoritos ❤️") }
        waitFor { standIn.backend.document("users_by_device/${standIn.deviceId}/favorites/102") != null }
        waitFor { vm.favoriteChannelIds.value == setOf("102") }
    }

    @Test
    fun movieResumesItsSavedPositionAndAFailingStreamLeavesAfterItsRetries() {
        useExoPlayerForVod()
        standIn.backend.putDocument(
            "users_by_device/${standIn.deviceId}/watch_progress/movie_201",
            mapOf("contentId" to "movie_201", "type" to "MOVIE", "position" to 120000L, "duration" to 6720000L)
        )
        play("player?vodId=201")
        waitFor { vm.videoUrl.value == "$base/movie/cliente/cliente123/201.mp4" }
        waitFor { vm.startPosition.value == 120000L }
        waitFor { ShadowToast.showedToast("Reanudando...") }
        assertNotNull(standIn.backend.document("users_by_device/${standIn.deviceId}/history/201"))
        // The file cannot be played: three reloads, then a toast and back.
        waitFor { ShadowToast.showedToast("Contenido temporalmente no disponible") }
        assertEquals(4, standIn.backend.requestLog.count { it.startsWith("GET /movie/cliente/cliente123/201.mp4") })
        waitFor { nav.currentDestination?.route == "start" }
    }

    @Test
    fun remoteShowsTheControlsAndTheSettingsOverlayChangesTheResizeMode() {
        useExoPlayerForVod()
        play("player?seriesId=301&episodeId=3011")
        waitFor { vm.videoUrl.value == "$base/series/cliente/cliente123/3011.mp4" }
        assertEquals(listOf("3011", "3012", "3021", "3022"), vm.episodes.value.map { it.id })
        assertEquals("3012", vm.nextEpisode.value?.id)
        // Hidden controls: Right seeks ten seconds and shows them, with focus on play/pause.
        press(KEYCODE_DPAD_RIGHT)
        waitFor { shown("El comienzo") }
        assertEquals(10000L, vm.currentPosition.value)
        press(KEYCODE_DPAD_RIGHT)
        press(KEYCODE_DPAD_RIGHT)
        press(KEYCODE_DPAD_CENTER)
        waitFor { shown("Formato de Pantalla") }
        press(KEYCODE_DPAD_CENTER)
        waitFor { shown("Llenar") }
        assertEquals(VideoResizeMode.FILL, vm.playerSettingsState.value.resizeMode)
        assertEquals(VideoResizeMode.FILL.mode, playerView!!.resizeMode)
        // The episode picker opens on the next episode.
        press(KEYCODE_DPAD_DOWN)
        press(KEYCODE_DPAD_CENTER)
        waitFor { focused("La tormenta") }
        press(KEYCODE_DPAD_CENTER)
        waitFor { vm.videoUrl.value == "$base/series/cliente/cliente123/3012.mp4" }
        back()
        waitFor { !vm.playerSettingsState.value.showSettingsOverlay }
        assertEquals(true, nav.currentDestination?.route?.startsWith("player"))
    }

    @Test
    fun exclusiveEventPlaysFromRemoteConfigAndBackAsksForTheModalAgain() {
        play("player?streamId=exclusive_clasico")
        waitFor { vm.videoUrl.value == "$base/live/demo/demo2024/104.m3u8" }
        assertEquals("Clásico Europeo", vm.videoTitle.value)
        waitFor { requested("HEAD /live/demo/demo2024/104.m3u8 200") }
        back()
        waitFor { nav.currentDestination?.route == "start" }
        assertEquals(true, nav.currentBackStackEntry!!.savedStateHandle.get<Boolean>("reopen_exclusive_modal"))
    }

    @Test
    fun liveChannelThatCannotPlayShowsTheErrorScreenAfterItsRetries() {
        play("player?streamId=106&categoryId=4")
        // HEAD answers MPEG-TS, so no .m3u8 is added.
        waitFor { vm.videoUrl.value == "$base/live/cliente/cliente123/106" }
        waitFor { shown("Siguiente Canal") && shown("Reintentar") }
        assertEquals(4, standIn.backend.requestLog.count { it.startsWith("GET /live/cliente/cliente123/106 ") })
    }

    @Test
    fun progressOfTheEpisodeLeftIsSavedAndHistoryShowsIt() {
        useExoPlayerForVod()
        play("player?seriesId=301&episodeId=3011")
        waitFor { vm.watchProgress.value != null }
        // No stream plays here, so an engine standing at 10 of 16 minutes takes the player's place.
        val engine = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VideoPlayerEngine::class.java)) { engine, method, args ->
            when (method.name) {
                "getCurrentPosition" -> 600_000L; "getDuration" -> 960_000L; "isPlaying" -> true
                "equals" -> engine === args[0]; "hashCode" -> 0; else -> null
            }
        } as VideoPlayerEngine
        val screen = mutableStateOf("player")
        scenario!!.onActivity {
            it.setContent {
                TvMaterialTheme {
                    when (screen.value) {
                        "player" -> vm.watchProgress.collectAsState().value?.let { progress ->
                            Text("${progress.title} ${progress.episodeId}")
                            ProgressTracker(engine, progress, standIn.deviceId, 20L)
                        }
                        "history" -> HistoryScreen(onItemClicked = {})
                    }
                }
            }
        }
        waitFor { shown("Los Guardianes del Valle 3011") }
        val path = "users_by_device/${standIn.deviceId}/watch_progress/series_301"
        vm.playNextEpisode()
        waitFor { shown("Los Guardianes del Valle 3012") }
        // Moving on saved the episode left behind; then the player is left on the next one.
        waitFor { standIn.backend.document(path)?.get("episodeId") == "3011" }
        screen.value = "left"
        waitFor { standIn.backend.document(path)?.get("episodeId") == "3012" }
        val saved = standIn.backend.document(path)!!
        assertEquals(listOf("SERIES", "3012", 600_000L, 960_000L), listOf(saved["type"], saved["episodeId"], saved["position"], saved["duration"]))
        screen.value = "history"
        waitFor { compose.onAllNodesWithContentDescription("Los Guardianes del Valle").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun karaokeQueuePlaysInOrderAsTheTrackList() {
        useExoPlayerForVod()
        play("player?karaokeIds=252,251,253&episodeId=252")
        waitFor { vm.videoUrl.value == "$base/movie/cliente/cliente123/252.mp4" }
        assertEquals(
            listOf("La Bamba (Karaoke)", "Cielito Lindo (Karaoke)", "Bésame Mucho (Karaoke)"),
            vm.episodes.value.map { it.title }
        )
        assertEquals("251", vm.nextEpisode.value?.id)
    }
}
