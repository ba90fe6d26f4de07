package com.cyvabex.home

import android.content.Context
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsActions
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import com.cyvabex.StandInRule
import com.cyvabex.activateRemoteConfig
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.session.SessionManager
import com.cyvabex.ui.MainActivity
import com.cyvabex.ui.home.HomeContentItem
import com.cyvabex.ui.home.HomeScreen
import com.cyvabex.ui.theme.TvMaterialTheme
import com.google.firebase.Timestamp
import java.time.Duration
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class HomeScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule { remoteConfig["latest_version_code"] = "1" }

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var nav: NavHostController
    private val opened = mutableListOf<HomeContentItem>()
    private val prefs get() = standIn.app.getSharedPreferences("cyvabex_prefs", Context.MODE_PRIVATE)

    /** The home route of the app with Hilt's view models; the other routes only record arrival. */
    private fun openHome() {
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            activity.setContent {
                TvMaterialTheme {
                    val controller = rememberNavController().also { nav = it }
                    NavHost(controller, startDestination = "home") {
                        composable("home") {
                            HomeScreen(controller, onContentClick = { opened += it }, onVodClick = {}, onPlayClick = {})
                        }
                        composable("login") {}
                        composable("player?streamId={streamId}&videoTitle={videoTitle}") {}
                    }
                }
            }
        }
    }

    @After
    fun close() {
        scenario?.close()
    }

    private fun waitFor(condition: () -> Boolean) = standIn.waitFor(compose, condition)

    private fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    private fun node(text: String, last: Boolean = false, substring: Boolean = false) = standIn.node(compose, text, last, substring)

    @Test
    fun menuSwitchesSections() {
        standIn.signIn("cliente", "cliente123")
        openHome()
        node("Noticias")
        node("Cine").performClick()
        node("Acción")
        node("Series").performClick()
        node("Risas en Familia")
        node("Buscar").performClick()
        node("Buscar películas, series o canales")
        assertFalse(shown("Karaoke"))
    }

    @Test
    fun karaokeEntryShowsWhenEnabledAndTheCatalogueHasKaraoke() {
        standIn.signIn("cliente", "cliente123")
        CategoryPreferencesRepository(prefs).isKaraokeEnabled = true
        openHome()
        node("Karaoke")
    }

    @Test
    fun livePanelListsCategoriesAndOpensAChannelFullscreen() {
        standIn.signIn("cliente", "cliente123")
        openHome()
        node("Noticias")
        node("Eventos Deportivos")
        assertFalse(shown("Adultos +18"))
        node("Deportes Total HD").performClick()
        waitFor { opened.isNotEmpty() }
        assertEquals(HomeContentItem("102", "Deportes Total HD", opened[0].imageUrl, "live", categoryId = "2"), opened[0])
    }

    @Test
    fun movieRowsOpenDetails() {
        standIn.signIn("cliente", "cliente123")
        openHome()
        node("Cine").performClick()
        node("Acción")
        node("El Último Guardián", last = true).performClick()
        waitFor { opened.isNotEmpty() }
        assertEquals("201" to "movie", opened[0].id to opened[0].type)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun longPressAndCentreMakeAFavouriteShownInFavoritos() {
        standIn.signIn("cliente", "cliente123")
        openHome()
        // The rows are built again when the first sync ends; press and release must reach one card.
        waitFor { shown("Noticias") && !shown("Sincronizando contenido…") }
        node("Cine").performClick()
        node("Acción")
        val card = node("El Último Guardián", last = true)
        card.performSemanticsAction(SemanticsActions.RequestFocus)
        card.performKeyInput { keyDown(Key.DirectionCenter) }
        compose.mainClock.advanceTimeBy(1000)
        card.performKeyInput { keyUp(Key.DirectionCenter) }
        node("Favoritos").performClick()
        node("Peliculas Favoritas")
        node("El Último Guardián")
    }

    @Test
    fun aChannelThePlayerRecordedShowsInHistorialsRecentRow() {
        standIn.signIn("cliente", "cliente123")
        standIn.backend.putDocument("users_by_device/${standIn.deviceId}/history/102", mapOf("id" to "102", "title" to "Deportes Total HD",
            "imageUrl" to "", "type" to "live", "watchedAt" to Timestamp.now()))
        openHome()
        node("Historial").performClick()
        node("TV en Vivo Reciente")
        node("Deportes Total HD")
    }

    @Test
    fun exclusiveEventsModalPlaysAnEventAndReopensAfterThePlayer() {
        standIn.signIn("cliente", "cliente123")
        openHome()
        node("EVENTOS EXCLUSIVOS").performClick()
        node("Clásico Europeo")
        node("Gran Final en Exclusiva").performClick()
        waitFor { nav.currentBackStackEntry?.arguments?.getString("streamId") == "exclusive_final" }
        assertFalse(shown("Clásico Europeo"))
        // What the player does on Back for an exclusive event.
        nav.previousBackStackEntry!!.savedStateHandle["reopen_exclusive_modal"] = true
        compose.runOnIdle { nav.popBackStack() }
        node("Clásico Europeo")
    }

    @Test
    fun theTrialCountdownReachingZeroLogsOutToLogin() {
        // A trial device as start-up leaves it, with 15 s of its trial_time (4 h) left.
        val started = Timestamp(Date(System.currentTimeMillis() - 4 * 3_600_000L + 15_000))
        standIn.backend.putDocument("users_by_device/${standIn.deviceId}", mapOf("isAnonymous" to true, "trialStartedAt" to started))
        SessionManager(prefs).saveCredentials(standIn.backend.baseUrl, "demo", "demo2024", isDemo = true)
        activateRemoteConfig()
        openHome()
        node("Prueba: 00:00:0", substring = true)
        waitFor { nav.currentDestination?.route == "login" }
        assertEquals(null, prefs.getString("username", null))
        assertEquals(true, standIn.backend.document("users_by_device/${standIn.deviceId}")?.get("isAnonymous"))
    }

    @Test
    fun anAccountEndingWithinTheAlertDaysIsWarned() {
        standIn.signIn("porvencer", "porvencer123")
        openHome()
        node("porvencer  •  Active")
        node("Tu suscripción vence pronto")
    }

    @Test
    fun aHigherVersionIsOfferedAsAnUpdate() {
        standIn.backend.remoteConfig["latest_version_code"] = "2"
        activateRemoteConfig()
        standIn.signIn("cliente", "cliente123")
        openHome()
        node("Actualización disponible")
        node("Actualizar")
    }

    @Test
    fun noUpdateIsOfferedForTheInstalledVersion() {
        standIn.signIn("cliente", "cliente123")
        openHome()
        node("Deportes Total HD")
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.mainClock.advanceTimeBy(100) }
        assertFalse(shown("Actualización disponible"))
    }

    @Test
    fun searchFindsAMovieByPartOfItsTitle() {
        standIn.signIn("cliente", "cliente123")
        openHome()
        // the first sync has stored the movies once it moves on to the series
        waitFor { standIn.backend.requestLog.any { "action=get_series" in it } }
        node("Buscar").performClick()
        waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("guard")
        node("El Último Guardián").performClick()
        waitFor { opened.isNotEmpty() }
        assertEquals("201" to "movie", opened[0].id to opened[0].type)
    }
}
