package com.cyvabex.karaoke

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.tv.material3.Text
import com.cyvabex.StandInRule
import com.cyvabex.settings.SignedInCatalogue
import com.cyvabex.settings.launchWith
import com.cyvabex.ui.MainActivity
import com.cyvabex.ui.karaoke.KaraokeScreen
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KaraokePanelTest {
    private val standIn = StandInRule()
    private val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(SignedInCatalogue(standIn)).around(compose)

    @After
    fun close() {
        scenario?.close()
    }

    @Before
    fun showPanel() {
        scenario = launchWith {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "karaoke") {
                composable("karaoke") { KaraokeScreen(nav) }
                composable("player?karaokeIds={karaokeIds}&episodeId={episodeId}") { entry ->
                    Text("player ${entry.arguments?.getString("karaokeIds")} ${entry.arguments?.getString("episodeId")}")
                }
            }
        }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("La Bamba (Karaoke)")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun searchAsYouTypeFiltersTheSongs() {
        compose.onNodeWithText("Buscar canción").performTextInput("bam")
        compose.onNodeWithText("La Bamba (Karaoke)").assertExists()
        compose.onNodeWithText("Cielito Lindo (Karaoke)").assertDoesNotExist()

        compose.onNodeWithText("Buscar canción").performTextInput("xyz")
        compose.onNodeWithText("No se encontraron resultados para \"bamxyz\"").assertExists()
    }

    @Test
    fun songsAreQueuedRemovedAndCleared() {
        compose.onNodeWithText("Cielito Lindo (Karaoke)").performClick()
        compose.onNodeWithText("La Bamba (Karaoke)").performClick()
        compose.onNodeWithText("Cola (2)").assertExists()

        // The first queued song is the next one; pressing it in the queue removes it.
        compose.onNodeWithText("1.").performClick()
        compose.onNodeWithText("Cola (1)").assertExists()

        compose.onNodeWithText("Vaciar cola").performClick()
        compose.onNodeWithText("Cola (0)").assertExists()
    }

    @Test
    fun playingTheQueueOpensThePlayerWithTheIdsInOrder() {
        compose.onNodeWithText("La Bamba (Karaoke)").performClick()
        compose.onNodeWithText("Cielito Lindo (Karaoke)").performClick()

        compose.onNodeWithText("Reproducir cola").performClick()

        compose.onNodeWithText("player 252,251 252").assertExists()
    }
}
